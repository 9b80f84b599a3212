/*
 * Reads the rows of a jxl workbook sheet into instances of an annotated bean class. readExcel can
 * first map a header row's trimmed names to columns. It then turns each later row into
 * ContentMessage cells, creates one bean per row, and fills both the bean's CellColum fields and
 * the CellColum fields of its CellEntity members through setters. Reading stops at the first empty
 * or unreadable row. Missing-header messages gather in a static map shared by all readers and are
 * logged at the end, after which the workbook is closed, so resetInit must load a workbook before
 * another read.
 */
package com.solvotro.jxl.core;

import com.solvotro.jxl.anomotion.CellColum;
import com.solvotro.jxl.anomotion.CellEntity;
import com.solvotro.jxl.util.ClassMenager;
import com.solvotro.jxl.util.Loger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ExcelReader<T> {
	private Workbook mWorkbook;
	/**
	 * Maps header text to the cell of the header row; when it is null, each field's index() picks
	 * its column instead.
	 */
	private HashMap<String, ContentMessage> headerMap;
	private Class<?> cls;

	/**
	 * Date pattern passed to ClassMenager.setMethod for every value; it stays null unless
	 * setDateParser is called.
	 */
	private SimpleDateFormat sdf;

	public void setDateParser(String pattern) {
		sdf = new SimpleDateFormat(pattern);
	}

	/**
	 * One cell of a row: its column number, its text (date cells rewritten as yyyy-MM-dd HH:mm:ss)
	 * and its jxl cell type.
	 */
	static class ContentMessage {
		public int columIndex;
		public String contentMessage;
		public CellType type;
	}

	public ExcelReader(Class<T> cls, String exlPath) throws IOException, BiffException {
		this(cls, new File(exlPath));
	}

	public ExcelReader(Class<T> cls, File exlFile) throws IOException, BiffException {
		// The whole file is read into memory and then parsed from a byte stream.
		this(cls, new ByteArrayInputStream(Files.readAllBytes(exlFile.toPath())));
	}

	public ExcelReader(Class<T> cls, InputStream in) throws IOException, BiffException {
		mWorkbook = Workbook.getWorkbook(in);
		this.cls = cls;
		// The error map is static, so clearing it here also drops messages gathered by any other
		// reader.
		errorMap.clear();
	}

	public void resetInit(String exlPath) throws BiffException, IOException {
		resetInit(new File(exlPath));
	}

	public void resetInit(File exlFile) throws BiffException, IOException {
		resetInit(new ByteArrayInputStream(Files.readAllBytes(exlFile.toPath())));
	}

	/**
	 * Re-arms close() for the new workbook; the target bean class stays the one given to the
	 * constructor.
	 */
	public void resetInit(InputStream in) throws BiffException, IOException {
		errorMap.clear();
		mWorkbook = Workbook.getWorkbook(in);
		hadClose = false;
	}

	public List<T> readExcel(int sheet, int headerLine)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException,
			InvocationTargetException, IndexOutOfBoundsException {
		return readExcel(mWorkbook.getSheet(sheet), headerLine);
	}

	public List<T> readExcel(String sheetName, int headerLine)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException,
			InvocationTargetException {
		return readExcel(mWorkbook.getSheet(sheetName), headerLine);
	}

	public List<T> readExcel(int sheet)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException,
			InvocationTargetException, IndexOutOfBoundsException {
		// A negative header line means no header: readExcel(Sheet, int) turns it into -1, so rows
		// are read from row 0 and mapped by index().
		return readExcel(mWorkbook.getSheet(sheet), -1000);
	}

	public List<T> readExcel(String sheet)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException,
			InvocationTargetException, IndexOutOfBoundsException {
		return readExcel(mWorkbook.getSheet(sheet), -1000);
	}

	public List<T> readExcel(Sheet sh, int headerLine)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		List<T> list = new ArrayList<>();

		// headerMap is rebuilt when a header row is given, and null otherwise.
		if (headerLine >= 0) {

			headerMap = new HashMap<>();
			parseHeader(headerMap, sh, headerLine);
		} else {
			headerMap = null;
			headerLine = -1;
		}
		ContentMessage[] readLine = null;
		// Rows start just after the header line; the loop ends through the break when readLine
		// yields no cells.
		for (int line = headerLine + 1; line >= 0; line++) {
			readLine = readLine(sh, line);
			if (readLine == null || readLine.length == 0) {
				break;
			}
			// One new bean per row; cls.newInstance needs an accessible no-argument constructor.
			T instance = (T) cls.newInstance();
			readCellColum(readLine, instance, headerMap, sdf);
			readCellEntity(readLine, instance, headerMap, sdf);
			list.add(instance);
		}

		// Logs every message gathered so far, including ones left from earlier reads, because only
		// constructors and resetInit clear the map.
		printErrorMSG();

		// The workbook is closed here, so reading again with this reader needs resetInit first.
		close();
		return list;
	}

	private static void printErrorMSG() {
		Set<String> keys = errorMap.keySet();
		for (String key : keys) {
			Loger.error(errorMap.get(key));

		}
	}

	/**
	 * For each CellEntity field with excel() true, creates an object of the field's declared type
	 * with its no-argument constructor. It fills only that object's CellColum fields from the same
	 * row and passes it to the outer bean's setter. offset() is not applied when reading.
	 */
	private static <T> void readCellEntity(ContentMessage[] line, T instance,
			HashMap<String, ContentMessage> headerMap, SimpleDateFormat sdf)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		Class<?> cls = instance.getClass();
		HashMap<String, List<Annotation>> annotations = ClassMenager.getAnnotations(cls, 0,
				CellEntity.class.getName());
		Set<String> keySet = annotations.keySet();
		for (String fieldName : keySet) {
			CellEntity ann = (CellEntity) annotations.get(fieldName).get(0);
			if (ann.excel()) {
				Field field = ClassMenager.getField(cls, fieldName);
				Object newInstance = field.getType().newInstance();
				readCellColum(line, newInstance, headerMap, sdf);
				ClassMenager.getSetMethod(cls, fieldName).invoke(instance, newInstance);
			}
		}
	}

	/**
	 * Static and keyed by the message text, so a header reported missing on every row is stored
	 * and logged once.
	 */
	private static HashMap<String, String> errorMap = new HashMap<>();

	private static <T> void readCellColum(ContentMessage[] line, T instance,
			HashMap<String, ContentMessage> headerMap, SimpleDateFormat sdf) throws ClassNotFoundException {
		if (line == null || line.length == 0) {
			return;
		}
		Class<?> cls = instance.getClass();
		HashMap<String, List<Annotation>> annotations = ClassMenager.getAnnotations(cls, 0,
				CellColum.class.getName());
		Set<String> keySet = annotations.keySet();
		for (String fieldName : keySet) {
			StringBuilder headernamesErrorBuilder = null;
			CellColum colum = (CellColum) annotations.get(fieldName).get(0);
			int columIndex = colum.index();
			// With a header map, headerName() is tried first, then each otherHeaderNames entry in
			// order; the first name present decides the column.
			if (headerMap != null) {
				String headerName = colum.headerName();
				if (!headerMap.containsKey(headerName)) {
					headernamesErrorBuilder = new StringBuilder();
					headernamesErrorBuilder.append(headerName).append(",");
					String[] otherHeaderNames = colum.otherHeaderNames();
					if (otherHeaderNames != null) {
						for (String name : otherHeaderNames) {
							headerName = name;
							if (headerMap.containsKey(headerName)) {
								headernamesErrorBuilder = null;
								break;
							}
						}
					}
					if (headernamesErrorBuilder != null) {
						// Drops the trailing comma, so the message names only the primary header;
						// for example, "Name," becomes "Name".
						headernamesErrorBuilder.deleteCharAt(headernamesErrorBuilder.length() - 1);
					}
				}
				// A field whose header is absent is skipped for this row, and the error is
				// recorded under its own message text.
				if (!headerMap.containsKey(headerName)) {
					String message = "表头“" + headernamesErrorBuilder.toString() + "”在此Excel文档中不存在";
					errorMap.put(message, message);
					continue;
				}
				columIndex = headerMap.get(headerName).columIndex;
			}

			// A column past the row's last cell leaves only this field unset.
			if (columIndex >= line.length) {
				continue;
			}

			// The setter's parameter type picks the path. A List, ArrayList or LinkedList receives
			// every cell from this column to the row's end; any other type gets this one cell's
			// text, converted by ClassMenager.setMethod.
			Method method = ClassMenager.getSetMethod(cls, fieldName);
			Class[] parameterTypes = method.getParameterTypes();
			if (parameterTypes[0].equals(List.class)) {
				setListValues(new ArrayList<>(), line, columIndex, instance, method);
				continue;
			}
			if (parameterTypes[0].equals(ArrayList.class)) {
				setListValues(new ArrayList<>(), line, columIndex, instance, method);
				continue;
			}
			if (parameterTypes[0].equals(LinkedList.class)) {
				setListValues(new LinkedList<>(), line, columIndex, instance, method);
				continue;
			}
			ContentMessage contentMessage = line[columIndex];
			ClassMenager.setMethod(instance, method, contentMessage.contentMessage, sdf);

		}

	}

	/**
	 * Example: columIndex 2 on a 5-cell row collects the texts of cells 2, 3 and 4. A failing
	 * setter call is logged rather than thrown, so the rest of the row still fills.
	 */
	private static void setListValues(List<String> list, ContentMessage[] line, int columIndex, Object instance,
			Method method) {
		for (int i = columIndex; i < line.length; i++) {
			String value = line[i].contentMessage;
			list.add(value);

		}
		try {
			method.invoke(instance, list);
		} catch (Exception e) {
			Loger.error(e);
		}
	}

	/**
	 * Keeps close() from closing the same workbook twice.
	 */
	private boolean hadClose = false;

	public void close() {
		if (hadClose) {
			return;
		}
		mWorkbook.close();
		hadClose = true;
	}

	/**
	 * Keys are trimmed cell texts, and blank cells are skipped. If two header cells share a name,
	 * the later column wins because put replaces the earlier entry. Lookups use the annotation's
	 * headerName untrimmed.
	 */
	private static void parseHeader(HashMap<String, ContentMessage> headerMap, Sheet sh, int headerLine) {
		headerMap.clear();
		ContentMessage[] readLine = readLine(sh, headerLine);

		for (ContentMessage contentMessage : readLine) {
			if (contentMessage.contentMessage == null || "".equals(contentMessage.contentMessage.trim())) {
				continue;
			}

			Loger.log("header:" + contentMessage.contentMessage + ",colum index:" + contentMessage.columIndex, false);
			headerMap.put(contentMessage.contentMessage.trim(), contentMessage);
		}
	}

	/**
	 * Shared static formatter for date cell text; it formats in the JVM default time zone.
	 */
	private static SimpleDateFormat excelsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static ContentMessage[] readLine(Sheet sh, int line) {
		Cell[] row = null;
		try {
			// If getRow throws, the error is logged and the row counts as absent, which ends the
			// read loop.
			row = sh.getRow(line);

		} catch (Exception e) {
			Loger.log(e, false);
		}
		if (row == null || row.length == 0) {
			return null;
		}
		ContentMessage[] list = new ContentMessage[row.length];
		for (int i = 0; i < row.length; i++) {

			Cell c = row[i];
			ContentMessage content = new ContentMessage();
			content.contentMessage = c.getContents();
			content.columIndex = c.getColumn();
			content.type = c.getType();
			// The date's instant is shifted back by the cell format's zone offset and by the local
			// zone offset, then formatted in local time. Example: with a local zone of UTC+8 and a
			// format zone offset of 0, the instant loses 8 hours, which prints the UTC wall-clock
			// time of the stored date. If this throws, the cell keeps jxl's own content text.
			if (CellType.DATE.equals(content.type)) {
				// 如果是date类型则转换为字符串
				try {
					DateCell dateCell = (DateCell) c;
					// 转换为UTC时间戳
					long longtime = dateCell.getDate().getTime();

					// 获取当前时区偏移值
					TimeZone timeZone = dateCell.getDateFormat().getTimeZone();
					int offset = timeZone.getOffset(longtime);
					longtime = longtime - offset;

					// 获取本地时区偏移值
					TimeZone zone = TimeZone.getDefault();
					int localOffset = zone.getOffset(longtime);
					longtime = longtime - localOffset;

					// 设置时间
					Date localDate = new Date(longtime);
					content.contentMessage = excelsdf.format(localDate);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			// Cells are stored by their column number, so the array index matches the column used
			// by header lookups and index().
			list[content.columIndex] = content;
		}
		return list;
	}

}

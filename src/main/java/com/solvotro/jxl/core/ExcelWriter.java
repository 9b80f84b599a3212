/*
 * Writes a list of annotated beans to one sheet of a new jxl workbook, with an optional bold
 * header row. createHeaders builds the headers and createLineLaels builds each bean's row. Both
 * place CellColum fields at index() plus an offset and recurse into CellEntity fields using that
 * field's own offset. Values are read through getters, falling back to is-methods, and written as
 * text labels, with dates formatted by the writer's pattern. writeExcel sets column widths and row
 * heights, writes the workbook and closes it, so another write needs resetInit first.
 */
package com.solvotro.jxl.core;

import com.solvotro.jxl.anomotion.CellColum;
import com.solvotro.jxl.anomotion.CellEntity;
import com.solvotro.jxl.util.ClassMenager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.Orientation;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelWriter<T> {
	private Class<?> cls;
	private WritableWorkbook mWwb;
	/**
	 * Defaults to yyyy-MM-dd and applies only to Date values; if a null formatter is set, dates
	 * fall back to their toString text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public void setDateFormat(String pattern) {
		this.sdf = new SimpleDateFormat(pattern);
	}

	public void setDateFormat(SimpleDateFormat sdf) {
		this.sdf = sdf;
	}

	public ExcelWriter(String filePath) throws FileNotFoundException, IOException {
		this(new File(filePath));
	}

	/**
	 * The file and any missing parent folders are created before jxl opens the file for writing.
	 */
	public ExcelWriter(File file) throws FileNotFoundException, IOException {
		createFileIfMissing(file);
		mWwb = Workbook.createWorkbook(file);
	}

	public ExcelWriter(OutputStream os) throws IOException {
		mWwb = Workbook.createWorkbook(os);

	}

	/**
	 * Creates missing parent folders and an empty file; an existing file is left untouched here.
	 */
	private static void createFileIfMissing(File file) throws IOException {
		if (!file.exists()) {
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		}

	}

	/**
	 * Set after the first close so that repeat calls do nothing; resetInit clears it.
	 */
	private boolean hadClosed = false;

	public void close() throws WriteException, IOException {
		if (hadClosed) {
			return;
		}
		mWwb.close();
		hadClosed = true;
	}

	public void resetInit(String filePath) throws IOException {
		resetInit(new File(filePath));
	}

	public void resetInit(File file) throws IOException {
		createFileIfMissing(file);
		// Like the File constructor, so close() also closes the file.
		mWwb = Workbook.createWorkbook(file);
		hadClosed = false;
	}

	public void resetInit(OutputStream os) throws IOException {
		mWwb = Workbook.createWorkbook(os);
		hadClosed = false;
	}

	public void writeExcel(List<T> list)
			throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			RowsExceededException, WriteException, IOException {
		writeExcel(list, "sheet1");

	}

	public void writeExcel(List<T> list, String sheetName)
			throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			RowsExceededException, WriteException, IOException {
		writeExcel(list, sheetName, 0);
	}

	public void writeExcel(List<T> list, String sheetName, int sheetIndex)
			throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			RowsExceededException, WriteException, IOException {
		writeExcel(list, sheetName, sheetIndex, true);
	}

	/**
	 * The list must be non-empty: the bean class comes from its first element, and that class
	 * decides the headers and column widths for every row.
	 */
	public void writeExcel(List<T> list, String sheetName, int sheetIndex, boolean needHeaders)
			throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			RowsExceededException, WriteException, IOException {
		cls = list.get(0).getClass();
		// sheetIndex is the position of the new sheet within the workbook.
		WritableSheet sheet = mWwb.createSheet(sheetName, sheetIndex);
		int start = 0;
		// With headers, row 0 holds them and bean i goes to row i + 1; without headers, bean i
		// goes to row i.
		if (needHeaders) {
			List<Label> headers = createHeaders(cls, 0);
			for (Label l : headers) {
				sheet.addCell(l);
			}
			start = 1;
		}

		for (int i = 0; i < list.size(); i++) {
			List<Label> lineLabels = createLineLaels(list.get(i), i + start, 0, sdf);
			for (Label l : lineLabels) {
				sheet.addCell(l);
			}
		}
		// Styling runs after all cells are added, since its row loop covers sheet.getRows(), the
		// rows written so far.
		setSheetStyle(sheet, cls);
		// write() followed by close() finishes the workbook; nothing more can be added through
		// this writer until resetInit.
		mWwb.write();
		close();
	}

	/**
	 * Column widths come from the top-level class's CellColum index() and lenth() only, so columns
	 * of CellEntity fields keep the default width. Every written row gets the same height.
	 */
	private void setSheetStyle(WritableSheet sheet, Class<?> exlEntityClass)
			throws ClassNotFoundException, RowsExceededException {
		HashMap<String, List<Annotation>> annotations = ClassMenager.getAnnotations(exlEntityClass, 0,
				CellColum.class.getName());
		Set<String> keySet = annotations.keySet();
		for (String key : keySet) {
			CellColum cell = (CellColum) annotations.get(key).get(0);
			sheet.setColumnView(cell.index(), cell.lenth());
		}

		for (int i = 0; i < sheet.getRows(); i++) {
			sheet.setRowView(i, 360);
		}
	}

	/**
	 * Top-level CellColum headers come first, then the headers of nested CellEntity types,
	 * appended in the map's iteration order.
	 */
	static List<Label> createHeaders(Class<?> cls, int offset) throws ClassNotFoundException, WriteException {
		ArrayList<Label> list = new ArrayList<>();
		parseCellColumHeaders(cls, list, offset);
		parseCellEntityHeaders(cls, list);
		return list;
	}

	/**
	 * The header always goes to row 0 at column index() + offset, in bold Times at the default
	 * size, centred both ways, with wrapping taken from the annotation. Example: index 2 with
	 * offset 3 gives column 5.
	 */
	static Label createHeaderLabel(CellColum ann, int offset) throws WriteException {
		int colum = ann.index() + offset;
		WritableCellFormat cellFormat = new WritableCellFormat();
		cellFormat.setOrientation(Orientation.HORIZONTAL);
		cellFormat.setWrap(ann.wrap());
		cellFormat.setAlignment(Alignment.CENTRE);
		cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
		WritableFont font = new WritableFont(WritableFont.TIMES, WritableFont.DEFAULT_POINT_SIZE, WritableFont.BOLD,
				false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		cellFormat.setFont(font);
		return new Label(colum, 0, ann.headerName(), cellFormat);
	}

	static void parseCellColumHeaders(Class<?> cls, List<Label> list, int offset)
			throws ClassNotFoundException, WriteException {
		HashMap<String, List<Annotation>> annotations = ClassMenager.getAnnotations(cls, 0,
				CellColum.class.getName());

		if (annotations == null || annotations.size() == 0) {
			return;
		}
		Set<String> keySet = annotations.keySet();
		for (String fieldName : keySet) {
			CellColum ann = (CellColum) annotations.get(fieldName).get(0);
			int colum = ann.index();
			// Fields with a negative index(), such as the default -1, get no header; the offset
			// plays no part in this check.
			if (colum < 0) {
				continue;
			}

			list.add(createHeaderLabel(ann, offset));
		}
	}

	static void parseCellEntityHeaders(Class<?> cls, List<Label> list)
			throws ClassNotFoundException, WriteException {
		HashMap<String, List<Annotation>> annotations = ClassMenager.getAnnotations(cls, 0,
				CellEntity.class.getName());

		if (annotations == null || annotations.size() == 0) {
			return;
		}
		Set<String> keySet = annotations.keySet();
		for (String fieldName : keySet) {
			CellEntity ann = (CellEntity) annotations.get(fieldName).get(0);
			if (ann.excel()) {
				Field field = ClassMenager.getField(cls, fieldName);
				// The nested class's headers use that field's own offset(), not one added to the
				// enclosing offset.
				List<Label> headers = createHeaders(field.getType(), ann.offset());
				copyList(list, headers);
			}
		}
	}

	static void copyList(List<Label> desc, List<Label> source) {
		for (Label label : source) {
			desc.add(label);
		}
	}

	/**
	 * 生成实体类的表格标签
	 * 
	 * @param obj
	 * @param row
	 * @param offset
	 * @return
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws WriteException
	 */
	public static <T> List<Label> createLineLaels(T obj, int row, int offset, SimpleDateFormat sdf)
			throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			WriteException {
		ArrayList<Label> list = new ArrayList<>();
		creatCellColumLabels(list, obj, row, offset, sdf);
		creatCellEntityLabels(list, obj, row, sdf);
		return list;

	}

	/**
	 * 生成书缨表格列实体标签
	 * 
	 * @param list
	 * @param obj
	 * @param row
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws WriteException
	 */
	static <T> void creatCellEntityLabels(List<Label> list, T obj, int row, SimpleDateFormat sdf)
			throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			WriteException {
		Class<? extends Object> cls = obj.getClass();
		HashMap<String, List<Annotation>> annotations = ClassMenager.getAnnotations(cls, 0,
				CellEntity.class.getName());
		if (annotations == null || annotations.size() == 0) {
			return;
		}
		Set<String> keySet = annotations.keySet();
		for (String fieldName : keySet) {
			CellEntity ann = (CellEntity) annotations.get(fieldName).get(0);
			if (ann.excel()) {
				// A null nested bean writes no cells; otherwise its labels go on the same row,
				// shifted by its own offset().
				Object entity = ClassMenager.getGetMethod(cls, fieldName).invoke(obj);
				if (entity == null) {
					continue;
				}
				List<Label> lineLabels = createLineLaels(entity, row, ann.offset(), sdf);
				copyList(list, lineLabels);
			}
		}
	}

	static <T> void creatCellColumLabels(List<Label> list, T obj, int row, int offset, SimpleDateFormat sdf)
			throws ClassNotFoundException, WriteException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		Class<? extends Object> cls = obj.getClass();
		HashMap<String, List<Annotation>> annotations = ClassMenager.getAnnotations(cls, 0,
				CellColum.class.getName());
		if (annotations == null || annotations.size() == 0) {
			return;
		}
		Set<String> keySet = annotations.keySet();
		for (String fieldName : keySet) {
			CellColum ann = (CellColum) annotations.get(fieldName).get(0);
			// The check uses index() plus offset, so with offset 0 a field left at index -1 is
			// skipped.
			int colum = ann.index() + offset;
			if (colum < 0) {
				continue;
			}
			Object value = null;
			// Any failure to find or call the get-method falls back to the is-method, and a
			// failure there propagates to the caller.
			try {
				value = ClassMenager.getGetMethod(cls, fieldName).invoke(obj);
			} catch (Exception e) {
				value = ClassMenager.getIsMethod(cls, fieldName).invoke(obj);
			}
			// A list value spreads over consecutive columns: index 2 with three items fills
			// columns 2, 3 and 4 of this row.
			if (value instanceof List) {
				List<?> valueList = (List<?>) value;
				for (int i = 0; i < valueList.size(); i++) {
					list.add(createLabel(valueList.get(i), colum + i, row, sdf, ann.wrap()));
				}
			} else {
				list.add(createLabel(value, colum, row, sdf, ann.wrap()));
			}

		}

	}

	static Label createLabel(Object value, int colum, int row, SimpleDateFormat sdf, boolean wrap)
			throws WriteException {
		// Null becomes an empty cell and other values use their string form; for a Date, sdf's
		// format replaces that form when sdf is set.
		Label l = new Label(colum, row, value == null ? "" : value + "");
		if (value instanceof Date && sdf != null) {
			l.setString(sdf.format((Date) value));
		}
		// Each label gets its own format object: regular Arial 9, centred both ways, with wrapping
		// as the annotation says.
		WritableCellFormat cellFormat = new WritableCellFormat();
		cellFormat.setWrap(wrap);
		cellFormat.setAlignment(Alignment.CENTRE);
		cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

		WritableFont font = new WritableFont(WritableFont.ARIAL, 9, WritableFont.NO_BOLD, false,
				UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		cellFormat.setFont(font);
		l.setCellFormat(cellFormat);
		return l;
	}
}

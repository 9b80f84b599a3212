/*
 * Checks ExcelReader on workbooks that ExcelWriter writes into a temporary folder or that jxl
 * builds in memory. The cases cover reading by header row or by column index, nested entities,
 * List columns, dates, missing headers, short and empty rows, and reading again after resetInit.
 * The default time zone is fixed for the whole class, and System.err is swapped for a buffer
 * around each test so that errCount can check what was logged.
 */
package com.solvotro.jxl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jxl.Workbook;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds the default zone from before fixZone so that restoreZone can put it back for later
	 * test classes.
	 */
	private static TimeZone oldZone;

	/**
	 * ExcelReader's date format takes the default zone when the class is loaded, so the zone is
	 * fixed before the first reader is made. UTC+8 makes the offsets of a date cell count.
	 */
	@BeforeClass
	public static void fixZone() {
		oldZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@AfterClass
	public static void restoreZone() {
		TimeZone.setDefault(oldZone);
	}

	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty buffer.
	 */
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream oldErr;

	@Before
	public void captureErr() throws Exception {
		oldErr = System.err;
		System.setErr(new PrintStream(err, true, "UTF-8"));
	}

	@After
	public void restoreErr() {
		System.setErr(oldErr);
	}

	/**
	 * Splitting with limit -1 keeps trailing empty pieces, so two lines that each end in a newline
	 * split into three pieces and count 2, and an empty buffer counts 0. text is used as a regular
	 * expression.
	 */
	private int errCount(String text) throws Exception {
		return err.toString("UTF-8").split(text, -1).length - 1;
	}

	/**
	 * A one-sheet workbook holding rows of text cells. Null cells are left out.
	 */
	static InputStream sheet(String[]... rows) throws Exception {
		List<WritableCell> cells = new ArrayList<>();
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) {
				if (rows[r][c] != null) {
					cells.add(new Label(c, r, rows[r][c]));
				}
			}
		}
		return sheet(cells.toArray(new WritableCell[0]));
	}

	static InputStream sheet(WritableCell... cells) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		WritableWorkbook wb = Workbook.createWorkbook(os);
		// The workbook has a single sheet, so sheet index 0 in the tests below refers to it.
		WritableSheet sh = wb.createSheet("s", 0);
		for (WritableCell cell : cells) {
			sh.addCell(cell);
		}
		wb.write();
		wb.close();
		return new ByteArrayInputStream(os.toByteArray());
	}

	/**
	 * Ann has tags a and b and Bo has none. needHeaders false leaves out the header row, and
	 * readsByColumnIndexWithoutHeaderRow depends on that.
	 */
	private File written(boolean needHeaders) throws Exception {
		File file = new File(tmp.getRoot(), "people.xls");
		new ExcelWriter<Person>(file).writeExcel(Arrays.asList(ExcelWriterTest.person("Ann", "Lyon", "a", "b"),
				ExcelWriterTest.person("Bo", "Oslo")), "people", 0, needHeaders);
		return file;
	}

	@Test
	public void readsByHeaderRowIntoTypedFieldsEntityAndList() throws Exception {
		ExcelReader<Person> reader = new ExcelReader<>(Person.class, written(true));
		// Without a parser, ClassMenager.setMethod would hit a null date format for Born and log
		// the failure, which would break the error count below.
		reader.setDateParser("yyyy-MM-dd");
		List<Person> people = reader.readExcel("people", 0);

		assertEquals(2, people.size());
		Person ann = people.get(0);
		assertEquals("Ann", ann.getName());
		assertEquals(34, ann.getAge());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-01-02"), ann.getBorn());
		assertTrue(ann.isMember());
		assertEquals("Lyon", ann.getAddress().getCity());
		assertEquals(Arrays.asList("a", "b"), ann.getTags());
		assertEquals("Oslo", people.get(1).getAddress().getCity());
		// Every logged line ends in a newline, so this checks that nothing at all was printed to
		// System.err.
		assertEquals(0, errCount("\n"));
	}

	@Test
	public void readsByColumnIndexWithoutHeaderRow() throws Exception {
		// With no header row, fields are matched by their CellColum index, and Tags collects the
		// cells from index 5 on.
		List<Person> people = new ExcelReader<>(Person.class, written(false)).readExcel(0);

		assertEquals(2, people.size());
		assertEquals("Ann", people.get(0).getName());
		assertEquals(34, people.get(0).getAge());
		assertEquals(Arrays.asList("a", "b"), people.get(0).getTags());
		assertEquals("Bo", people.get(1).getName());
	}

	@Test
	public void reportsEachMissingHeaderOnceAndReadsTheRest() throws Exception {
		List<Person> people = new ExcelReader<>(Person.class, sheet(new String[] { "Name", "Tags" },
				new String[] { "Ann", "a" }, new String[] { "Bo", "b" })).readExcel(0, 0);

		assertEquals("Bo", people.get(1).getName());
		assertEquals(Arrays.asList("b"), people.get(1).getTags());
		// Both data rows lack these headers, yet each header is reported only once. City comes
		// from the nested Address.
		for (String header : new String[] { "Age", "Born", "Member", "City" }) {
			assertEquals(header, 1, errCount(header));
		}
	}

	@Test
	public void setsTheOtherFieldsOfARowWhoseLastCellsAreEmpty() throws Exception {
		// Row 1 has no Born cell, and that must not stop Name and Age from being set.
		Person p = new ExcelReader<>(Person.class, sheet(new String[] { "Name", "Age", "Born" },
				new String[] { "Ann", "34" })).readExcel(0, 0).get(0);

		assertEquals("Ann", p.getName());
		assertEquals(34, p.getAge());
	}

	@Test
	public void matchesTrimmedHeadersAndFallbackNames() throws Exception {
		// Headers are trimmed before matching, and the padded first header matches only through
		// Name's second fallback name.
		List<Person> people = new ExcelReader<>(Person.class,
				sheet(new String[] { " 姓名 ", "City " }, new String[] { "Ann", "Lyon" })).readExcel(0, 0);

		assertEquals("Ann", people.get(0).getName());
		assertEquals("Lyon", people.get(0).getAddress().getCity());
	}

	@Test
	public void readsDateCellAsItsClockTimeInTheDefaultZone() throws Exception {
		// This is parsed in the fixed Asia/Shanghai zone, eight hours ahead of UTC, so any shift
		// by the zone offset would change the instant that is read back.
		Date born = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 10:30:00");
		ExcelReader<Person> reader = new ExcelReader<>(Person.class, sheet(new Label(0, 0, "Born"),
				new DateTime(0, 1, born, new WritableCellFormat(new DateFormat("yyyy-MM-dd hh:mm")))));
		reader.setDateParser("yyyy-MM-dd HH:mm:ss");
		assertEquals(born, reader.readExcel(0, 0).get(0).getBorn());
	}

	@Test
	public void stopsAtTheFirstEmptyRow() throws Exception {
		// The null leaves row 2 blank, so Cy in row 3 is never read.
		List<Person> people = new ExcelReader<>(Person.class, sheet(new String[] { "Name" },
				new String[] { "Ann" }, new String[] { null }, new String[] { "Cy" })).readExcel(0, 0);

		assertEquals(1, people.size());
	}

	@Test
	public void resetInitReadsAgainAfterAReadClosedTheWorkbook() throws Exception {
		File file = written(true);
		ExcelReader<Person> reader = new ExcelReader<>(Person.class, file.getPath());
		reader.readExcel(0, 0);
		// This is needed because the first read closed the workbook.
		reader.resetInit(file);

		assertEquals("Bo", reader.readExcel("people", 0).get(1).getName());
	}

	@Test
	public void logsAValueThatCannotBeConvertedAndSetsTheRestOfTheRow() throws Exception {
		// Integer.valueOf rejects old with a NumberFormatException, and errCount looks for that
		// exception's message. setMethod logs it, and age keeps its default of 0.
		Person p = new ExcelReader<>(Person.class, sheet(new String[] { "Name", "Age" },
				new String[] { "Ann", "old" })).readExcel(0, 0).get(0);

		assertEquals("Ann", p.getName());
		assertEquals(0, p.getAge());
		assertEquals(1, errCount("For input string: \"old\""));
	}
}

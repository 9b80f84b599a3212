/*
 * Writes Person beans with ExcelWriter to a temporary file or a byte stream, then opens the result
 * with jxl to check header texts, the header font, cell contents and resetInit.
 */
package com.solvotro.jxl.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jxl.Sheet;
import jxl.Workbook;

public class ExcelWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * ExcelReaderTest uses this too. Every person gets age 34, the same birth date and member
	 * true, and passing no tags gives an empty list.
	 */
	static Person person(String name, String city, String... tags) throws Exception {
		Person p = new Person();
		p.setName(name);
		p.setAge(34);
		p.setBorn(new SimpleDateFormat("yyyy-MM-dd").parse("2026-01-02"));
		p.setMember(true);
		p.setAddress(new Person.Address());
		p.getAddress().setCity(city);
		p.setTags(Arrays.asList(tags));
		return p;
	}

	@Test
	public void writesBoldHeadersNestedEntityListDateAndBoolean() throws Exception {
		// The test never creates the out subfolder.
		File file = new File(tmp.getRoot(), "out/people.xls");
		ExcelWriter<Person> writer = new ExcelWriter<>(file);
		writer.setDateFormat("dd/MM/yyyy");
		writer.writeExcel(Collections.singletonList(person("Ann", "Lyon", "a", "b")), "people");

		Sheet sh = Workbook.getWorkbook(file).getSheet("people");
		assertEquals("Name", sh.getCell(0, 0).getContents());
		// City lands at CellEntity offset 4 plus Address index 0.
		assertEquals("City", sh.getCell(4, 0).getContents());
		assertEquals("Tags", sh.getCell(5, 0).getContents());
		// 700 is the bold weight.
		assertEquals(700, sh.getCell(0, 0).getCellFormat().getFont().getBoldWeight());
		// There are seven cells for six fields: the two tags fill columns 5 and 6, the date
		// follows setDateFormat and the boolean is written as true.
		String[] row = { "Ann", "34", "02/01/2026", "true", "Lyon", "a", "b" };
		for (int i = 0; i < row.length; i++) {
			assertEquals(row[i], sh.getCell(i, 1).getContents());
		}
	}

	@Test
	public void resetInitWritesAnotherFileAfterTheFirstWasClosed() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ExcelWriter<Person> writer = new ExcelWriter<>(os);
		writer.writeExcel(Collections.singletonList(person("Ann", "Lyon")));
		File second = new File(tmp.getRoot(), "second.xls");
		writer.resetInit(second.getPath());
		writer.writeExcel(Collections.singletonList(person("Bo", "Oslo")));

		// The stream still holds the first workbook, unaffected by the second write.
		assertEquals("Ann", Workbook.getWorkbook(new ByteArrayInputStream(os.toByteArray())).getSheet(0)
				.getCell(0, 1).getContents());
		assertEquals("Bo", Workbook.getWorkbook(second).getSheet(0).getCell(0, 1).getContents());
	}
}

/*
 * Bean that ExcelReaderTest and ExcelWriterTest map through six column indexes: text, int, Date,
 * boolean, a nested Address placed by offset, and a List that spreads over the columns from index
 * 5.
 */
package com.solvotro.jxl.core;

import com.solvotro.jxl.anomotion.CellColum;
import com.solvotro.jxl.anomotion.CellEntity;

import java.util.Date;
import java.util.List;

/**
 * Test bean: plain columns, a boolean with only an is getter, a nested entity and a List column.
 */
public class Person {
	public static class Address {
		/**
		 * Index 0 is relative to the CellEntity offset, so City ends up in column 4.
		 */
		@CellColum(index = 0, headerName = "City")
		private String city;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}

	/**
	 * When reading, a header that matches either fallback name also fills name.
	 */
	@CellColum(index = 0, headerName = "Name", otherHeaderNames = { "Full name", "姓名" })
	private String name;
	@CellColum(index = 1, headerName = "Age")
	private int age;
	/**
	 * Reading this column needs ExcelReader.setDateParser to be called first.
	 */
	@CellColum(index = 2, headerName = "Born")
	private Date born;
	@CellColum(index = 3, headerName = "Member")
	private boolean member;
	@CellEntity(offset = 4)
	private Address address;
	@CellColum(index = 5, headerName = "Tags")
	private List<String> tags;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public Date getBorn() {
		return born;
	}

	public void setBorn(Date born) {
		this.born = born;
	}

	public boolean isMember() {
		return member;
	}

	public void setMember(boolean member) {
		this.member = member;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public List<String> getTags() {
		return tags;
	}

	/**
	 * Must stay public with one parameter, since getSetMethod searches only public methods.
	 */
	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}

/*
 * Builds two Person beans, each with a nested Address, writes them to a sheet named people in
 * target/example.xls, then reads that sheet back into Person objects and prints their fields.
 * Column positions come from the CellColum indexes, and the Address columns are shifted by the
 * CellEntity offset.
 */
import com.solvotro.jxl.anomotion.CellColum;
import com.solvotro.jxl.anomotion.CellEntity;
import com.solvotro.jxl.core.ExcelReader;
import com.solvotro.jxl.core.ExcelWriter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Writes two people to target/example.xls and reads them back by header row.
 */
public class Example {
	public static class Address {
		@CellColum(index = 0, headerName = "City")
		private String city;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}

	public static class Person {
		@CellColum(index = 0, headerName = "Name", lenth = 20)
		private String name;
		@CellColum(index = 1, headerName = "Age")
		private int age;
		@CellColum(index = 2, headerName = "Member")
		private boolean member;
		/**
		 * City sits at Address index 0, so it lands in column 3, after Name, Age and Member in
		 * columns 0 to 2.
		 */
		@CellEntity(offset = 3)
		private Address address;

		public Person() {
		}

		Person(String name, int age, boolean member, String city) {
			this.name = name;
			this.age = age;
			this.member = member;
			address = new Address();
			address.setCity(city);
		}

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

		/**
		 * member has only an is getter, so ClassMenager.getGetMethod would throw for it and any
		 * getter lookup for this field has to use getIsMethod.
		 */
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
	}

	public static void main(String[] args) throws Exception {
		File file = new File("target/example.xls");
		List<Person> people = Arrays.asList(new Person("Ann", 34, true, "Lyon"),
				new Person("Bo", 27, false, "Oslo"));
		new ExcelWriter<Person>(file).writeExcel(people, "people");

		// The sheet name and header row 0 match what writeExcel produced above.
		for (Person p : new ExcelReader<>(Person.class, file).readExcel("people", 0)) {
			System.out.println(p.getName() + ", " + p.getAge() + ", member " + p.isMember() + ", "
					+ p.getAddress().getCity());
		}
	}
}

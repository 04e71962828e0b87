package es.norvoro.perception.indoornavigation.utils;

import java.util.Date;

/**
 * Extended form of Date class in Java to produce the format used in the file names
 *
 */
public class ExtDate extends java.util.Date
	{
	
	/**
	 * constructor using all arguments
	 * @param  year is the desired  year
	 * @param  month is the desired  month
	 * @param  date is the desired  date
	 * @param  hrs is the desired  hours
	 * @param  min is the desired  minutes
	 * @param  sec Sets the second of this Date
	 */
	public ExtDate(int year, int month, int date, int hrs, int min, int sec)
		{
		super(year, month, date, hrs, min, sec);	
		
		}
	/**
	 * constructor using year, month, day and hour minutes
	 * @param  year is the desired  year
	 * @param  month is the desired  month
	 * @param  date is the desired  date
	 * @param  hrs is the desired  hours
	 * @param  min is the desired  minutes
	 */
	public ExtDate(int year, int month, int date, int hrs, int min)
		{
		super(year, month, date, hrs, min);
		}
	
	/**constructor using year, month and day
	 * @param  year is the desired  year
	 * @param  month is the desired  month
	 * @param  date is the desired  date
	 */
	public ExtDate(int year, int month, int date)
		{
		super(year, month, date);
		}
	
	/**
	 * constructor using a string representing a date
	 * @param  s is the desired  format {@link Date#parse(String)} 
	 * {@code parse()}.
	 */
	public ExtDate(String s)
		{
		super(s);
		}
	
	/** default constructor, creates a date with the current time */
	public ExtDate()
		{
		super();
		}
	/** constructor
	 * @param  date the number of milliseconds since January 1, 1970.
	 */
	public ExtDate(long date)
		{
		super(date);
		}	
	
	/**Method that actually converts date to a string
	 * e.g., yearmonthdayhourminutessseconds
	 */
	@Override
	public String toString()
		{
			String StrMonth;
			String StrDate;
			String StrHours;
			String StrMinutes;
			String StrSeconds;
			
			
			// getMonth is zero-based, so values 9 to 11 are October to December and need no
			// leading zero.
			if (this.getMonth() >= 9)
				{
					StrMonth = String.valueOf(this.getMonth() + 1);
				}
			else
				{
					StrMonth = "0" + String.valueOf(this.getMonth() + 1);
				}
				
			if (this.getDate() > 9)
				{
					StrDate = String.valueOf(this.getDate());
				}
			else
				{
					StrDate = "0" + String.valueOf(this.getDate());
				}
				
			// Every field is padded to two digits so the result has a fixed width. For example, 5
			// March 2013 09:04:02 gives "20130305090402".
			if (this.getHours() > 9)
				{
					StrHours = String.valueOf(this.getHours());
				}
			else
				{
					if (this.getHours() == 0)
						{
							StrHours = "00";
						}
					else
						{
							StrHours = "0" + String.valueOf(this.getHours());	
						}
				}
				
			if (this.getMinutes() > 9)
				{
					StrMinutes = String.valueOf(this.getMinutes());
				}
			else
				{
					if (this.getMinutes() == 0)
						{
							StrMinutes = "00";
						}
					else
						{
							StrMinutes = "0" + String.valueOf(this.getMinutes());
						}
				}
				
				
			if (this.getSeconds() > 9)
				{
					StrSeconds = String.valueOf(this.getSeconds());
				}
			else
				{
					if (this.getSeconds() == 0)
						{
							StrSeconds = "00";
						}
					else
						{
							StrSeconds = "0" + String.valueOf(this.getSeconds());
						}
				}
				
			// getYear counts from 1900, so 113 becomes 2013. Years are not padded, so years below
			// 1000 would shorten the string.
			return (this.getYear() + 1900) + StrMonth + StrDate + StrHours + StrMinutes + StrSeconds;
		}
	
	
	}

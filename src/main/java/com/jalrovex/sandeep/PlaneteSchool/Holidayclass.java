/*
 * Value holder for one holiday row: month name, day name, date and description, set once in the
 * constructor and only read through getters.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public class Holidayclass {

    private String HolidayMonth;
    private String HolidayDay;
    private String HolidayDate;
    private String Description;

    /**
     * Holidays passes month_name, DayName, holiday_date and description in this order.
     */
    public Holidayclass(String HolidayMonth, String HolidayDay, String HolidayDate, String Description)

    {
        this.HolidayMonth = HolidayMonth;
        this.HolidayDay = HolidayDay;
        this.HolidayDate = HolidayDate;
        this.Description = Description;
    }

    public String getHolidayMonth() {
        return HolidayMonth;
    }

    public String getHolidayDay() {
        return HolidayDay;
    }

    public String getHolidayDate() {
        return HolidayDate;
    }

    public String getDescription() {
        return Description;
    }
}

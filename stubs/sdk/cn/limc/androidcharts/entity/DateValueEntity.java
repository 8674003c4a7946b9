/* Stand-in for limc androidcharts cn.limc.androidcharts.entity.DateValueEntity: a value at a date. */
package cn.limc.androidcharts.entity;

public class DateValueEntity {
    private final float value;
    private final int date;

    public DateValueEntity(float value, int date) {
        this.value = value;
        this.date = date;
    }

    public float getValue() { return value; }
    public int getDate() { return date; }
}

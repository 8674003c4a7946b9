/* Stand-in for limc androidcharts cn.limc.androidcharts.entity.StickEntity. */
package cn.limc.androidcharts.entity;

public class StickEntity implements IStickEntity {
    private final double high, low;
    private final int date;

    public StickEntity(double high, double low, int date) {
        this.high = high;
        this.low = low;
        this.date = date;
    }

    public double getHigh() { return high; }
    public double getLow() { return low; }
    public int getDate() { return date; }
}

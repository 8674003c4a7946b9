/* Stand-in for limc androidcharts cn.limc.androidcharts.entity.IStickEntity: one stick (high, low, date). */
package cn.limc.androidcharts.entity;

public interface IStickEntity {
    double getHigh();

    double getLow();

    int getDate();
}

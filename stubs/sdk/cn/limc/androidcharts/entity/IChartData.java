/* Stand-in for limc androidcharts cn.limc.androidcharts.entity.IChartData: the data shown by a chart. */
package cn.limc.androidcharts.entity;

public interface IChartData<T> {
    int size();

    T get(int index);

    boolean isEmpty();
}

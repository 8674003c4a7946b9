/* Stand-in for limc androidcharts cn.limc.androidcharts.entity.ListChartData: chart data held in a list. */
package cn.limc.androidcharts.entity;

import java.util.ArrayList;
import java.util.List;

public class ListChartData<T> implements IChartData<T> {
    private final List<T> data;

    public ListChartData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public int size() { return data.size(); }
    public T get(int index) { return data.get(index); }
    public boolean isEmpty() { return data.isEmpty(); }
}

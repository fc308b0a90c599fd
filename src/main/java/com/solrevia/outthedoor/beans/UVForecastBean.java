/*
 * Wraps a list of UVBean readings stored under the JSON key dataList.
 */
package com.solrevia.outthedoor.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UVForecastBean extends BaseBean {

    @SerializedName("dataList")
    private List<UVBean> uvForecastBeanList;
}

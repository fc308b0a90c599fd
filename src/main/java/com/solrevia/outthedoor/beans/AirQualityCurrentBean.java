/*
 * Holds one air-quality reading as a tree of nested objects: the top level keeps a status string
 * and a DataBean, and DataBean keeps the overall aqi number, the dominant pollutant, a city, a
 * time, attributions and an IaqiBean of per-pollutant readings. Each reading in IaqiBean is its
 * own small class holding one float v. Only the values CurrentWeatherPresenter reads have getters.
 * The other fields still appear in BaseBean.toJson output, because Gson serializes fields, not
 * getters.
 */
package com.solrevia.outthedoor.beans;

import java.util.List;

public class AirQualityCurrentBean extends BaseBean{

    private String status;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * When this object is null, the presenter returns early, so no part of the reading reaches the
     * view.
     */
    public static class DataBean {

        private int aqi;
        private int idx;
        private CityBean city;
        private String dominentpol;
        private IaqiBean iaqi;
        private TimeBean time;
        private List<AttributionsBean> attributions;

        public int getAqi() {
            return aqi;
        }

        /**
         * Returns the dominentpol field unchanged; the presenter passes this string together with
         * getAqi() to the view's setAirQuality.
         */
        public String getDominantPollutant() {
            return dominentpol;
        }

        public IaqiBean getIaqi() {
            return iaqi;
        }

        public static class CityBean {

            private String name;
            private String url;
            private List<Double> geo;
        }

        /**
         * Twelve reading slots, of which six expose getters: co, no2, o3, pm10, pm25 and so2. The
         * presenter shows a slot that is null as -1 and does not read it.
         */
        public static class IaqiBean {

            private CoBean co;
            private DBean d;
            private HBean h;
            private No2Bean no2;
            private O3Bean o3;
            private PBean p;
            private Pm10Bean pm10;
            private Pm25Bean pm25;
            private So2Bean so2;
            private TBean t;
            private WBean w;
            private WdBean wd;

            public CoBean getCo() {
                return co;
            }

            public No2Bean getNo2() {
                return no2;
            }

            public O3Bean getO3() {
                return o3;
            }

            public Pm10Bean getPm10() {
                return pm10;
            }

            public Pm25Bean getPm25() {
                return pm25;
            }

            public So2Bean getSo2() {
                return so2;
            }

            /**
             * Every slot class has this same shape, one float v, which is 0 by the language
             * default when never set.
             */
            public static class CoBean {

                private float v;

                public float getValue() {
                    return v;
                }
            }

            public static class DBean {

                private float v;
            }

            public static class HBean {

                private float v;
            }

            public static class No2Bean {

                private float v;

                public float getValue() {
                    return v;
                }
            }

            public static class O3Bean {

                private float v;

                public float getValue() {
                    return v;
                }
            }

            public static class PBean {

                private float v;
            }

            public static class Pm10Bean {

                private float v;

                public float getValue() {
                    return v;
                }
            }

            public static class Pm25Bean {

                private float v;

                public float getValue() {
                    return v;
                }
            }

            public static class So2Bean {

                private float v;

                public float getValue() {
                    return v;
                }
            }

            public static class TBean {

                private float v;
            }

            public static class WBean {

                private float v;
            }

            public static class WdBean {

                private float v;
            }
        }

        /**
         * Kept only for serialization; no getter reads these fields.
         */
        public static class TimeBean {

            private String s;
            private String tz;
            private long v;
        }

        public static class AttributionsBean {

            private String url;
            private String name;
        }
    }


}

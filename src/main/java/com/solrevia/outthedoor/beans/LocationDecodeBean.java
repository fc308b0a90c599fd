/*
 * Holds the result of decoding a device Location into an address: a status, a message, a request
 * id and a ResultBean. The ResultBean keeps the address text, its components, administrative info,
 * nearby reference places and a list of points of interest. The only path that shown code reads is
 * getResult().getAddressComponent(), whose city and district CurrentWeatherPresenter joins into
 * the city name. The class carries no @SerializedName, so underscored field names such as
 * street_number are kept as written to line up with Gson's default field-name keys.
 */
package com.solrevia.outthedoor.beans;

import java.util.List;

public class LocationDecodeBean extends BaseBean{

    private int status;
    private String message;
    private String request_id;
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * Only address_component has a getter; every other field is reachable only through toJson
     * output.
     */
    public static class ResultBean {

        private LocationBean location;
        private String address;
        private FormattedAddressesBean formatted_addresses;
        private AddressComponentBean address_component;
        private AdInfoBean ad_info;
        private AddressReferenceBean address_reference;
        private int poi_count;
        private List<PoisBean> pois;

        public AddressComponentBean getAddressComponent() {
            return address_component;
        }

        public static class FormattedAddressesBean {

            private String recommend;
            private String rough;
        }

        /**
         * getCity and getDistrict return whatever was stored, which may be null. The presenter
         * concatenates them directly, and Java string concatenation turns a null into the text
         * null.
         */
        public static class AddressComponentBean {

            private String nation;
            private String province;
            private String city;
            private String district;
            private String street;
            private String street_number;

            public String getCity() {
                return city;
            }

            public String getDistrict() {
                return district;
            }
        }

        /**
         * Administrative details of the decoded point; its location uses the outer LocationBean
         * with float coordinates.
         */
        public static class AdInfoBean {

            private String adcode;
            private String city_code;
            private String name;
            private LocationBean location;
            private String nation;
            private String nation_code;
            private String province;
            private String city;
            private String district;

            public static class LocationBeanX {

                private double lat;
                private double lng;
            }
        }

        /**
         * Seven nearby reference kinds, each with the same four fields: a direction text, a float
         * distance, a title and a LocationBean.
         */
        public static class AddressReferenceBean {

            private StreetNumberBean street_number;
            private BusinessAreaBean business_area;
            private CrossroadBean crossroad;
            private FamousAreaBean famous_area;
            private LandmarkL2Bean landmark_l2;
            private TownBean town;
            private StreetBean street;

            public static class StreetNumberBean {

                private String _dir_desc;
                private float _distance;
                private String title;
                private LocationBean location;
            }

            public static class BusinessAreaBean {

                private String _dir_desc;
                private float _distance;
                private String title;
                private LocationBean location;
            }

            public static class CrossroadBean {

                private String _dir_desc;
                private float _distance;
                private String title;
                private LocationBean location;

                public static class LocationBeanXXXX {

                    private double lat;
                    private double lng;
                }
            }

            public static class FamousAreaBean {

                private String _dir_desc;
                private float _distance;
                private String title;
                private LocationBean location;
            }

            public static class LandmarkL2Bean {

                private String _dir_desc;
                private float _distance;
                private String title;
                private LocationBean location;
            }

            public static class TownBean {

                private String _dir_desc;
                private float _distance;
                private String title;
                private LocationBean location;
            }

            public static class StreetBean {

                private String _dir_desc;
                private float _distance;
                private String title;
                private LocationBean location;
            }
        }

        /**
         * One nearby point of interest; its ad_info uses AdInfoBeanX, which keeps only the adcode
         * and the province, city and district names.
         */
        public static class PoisBean {

            private String id;
            private String title;
            private String address;
            private String category;
            private LocationBean location;
            private float _distance;
            private AdInfoBeanX ad_info;
            private String _dir_desc;

            public static class AdInfoBeanX {

                private String adcode;
                private String province;
                private String city;
                private String district;
            }
        }
    }

    /**
     * Shared by the location fields throughout this file; coordinates are stored as float, so they
     * keep about seven significant digits.
     */
    public static class LocationBean {

        private float lat;
        private float lng;
    }
}

package com.elnorex.phonelocation.bean;

/**
 * The geocoder's JSON answer: {"status":"OK","result":{"location":{"lng":..,"lat":..}}}. The
 * phone number is not part of the answer; callers set it on the result.
 */
public class PhoneAddressBean {
    private String status;
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private LocationBean location;
        private String phoneNumber;

        public LocationBean getLocation() {
            return location;
        }

        public ResultBean setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public static class LocationBean {
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }
}

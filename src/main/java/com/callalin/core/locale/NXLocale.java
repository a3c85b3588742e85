package com.callalin.core.locale;

public class NXLocale {

    /**
     * The countries the SDK treats apart, with their ISO 3166 alpha-2 codes.
     */
    public enum COUNTRY {
        Korea("KR"),
        Japan("JP"),
        UnitedStates("US"),
        Russia("RU"),
        /** A country the SDK does not name: its code is "". */
        Unknown("");

        private final String countryCode;

        COUNTRY(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        /**
         * The constant for a code (any case); Unknown when none matches.
         */
        public static COUNTRY fromCountryCode(String countryCode) {
            for (COUNTRY country : values()) {
                if (country != Unknown && country.countryCode.equalsIgnoreCase(countryCode)) {
                    return country;
                }
            }
            return Unknown;
        }
    }
}

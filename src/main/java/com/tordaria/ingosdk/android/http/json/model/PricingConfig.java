/*
 * Fee pricing text for two kinds of check, each with a title, lower and upper fee and the value
 * ranges they apply to; fees are text, not numbers.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

public class PricingConfig implements Serializable {

    public String summaryDescription;
    public String qualificationDescription;
    
    public CheckTypeConfiguration ppgConfig;
    public CheckTypeConfiguration nonPpgConfig;
    
    /**
     * Inner, not static, so each instance holds a reference to its PricingConfig.
     */
    public class CheckTypeConfiguration {
        public String title;
        
        public String lowerFee;
        public String upperFee;
        
        public String lowerCheckValueRangeDescription;
        public String upperCheckValueRangeDescription;
    }
}

/*
 * Describes a product from the product list together with the features it grants. Only the
 * selection flag can change on the client, through a setter that chains.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.util.List;

/**
 * A product for sale; checked is the list's selection, kept on the client only.
 */
public class ProductVO {

    private long id;

    private String name;

    private String description;

    private double price;

    private double oldPrice;

    /**
     * Gson skips transient fields by default, so a freshly parsed product always starts unchecked
     * and the flag is never sent.
     */
    private transient boolean checked;

    private List<ProductFeatureVO> productFeatures;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public boolean isChecked() {
        return checked;
    }

    public ProductVO setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public List<ProductFeatureVO> getProductFeatures() {
        return productFeatures;
    }
}

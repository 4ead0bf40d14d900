package com.qianqi.integrate.bean;

/**
 * Stand-in for the host integration framework's payment request, which cannot be had.
 * price is in fen (分).
 */
public class PayParams {

    private String cpOrderId;
    private String productId;
    private String productName;
    private int price;
    private String extension;

    public PayParams() {
    }

    public PayParams(String cpOrderId, String productId, String productName, int price, String extension) {
        this.cpOrderId = cpOrderId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.extension = extension;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}

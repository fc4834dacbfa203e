/*
 * Result of one order with no setters: fields are filled only through Builder, whose build copies
 * them into a new object, so one builder can make several results and later builder calls never
 * change one already built. fromOrderResultInfo fills the transaction number, cp order number and
 * price from a pay info and leaves the result code at its default 0.
 */
package com.vivo.unionsdk.open;

/**
 * The result of one order, as handed to the game's pay callback and miss-order handler.
 */
public class OrderResultInfo {
    private String transNo;
    private String cpOrderNumber;
    private String productPrice;
    /**
     * Stays 0 unless the builder's resultCode is called.
     */
    private int resultCode;

    /**
     * Builds the result for a pay refused before it started; null when there is no pay info.
     */
    public static OrderResultInfo fromOrderResultInfo(VivoPayInfo payInfo) {
        if (payInfo == null) {
            return null;
        }
        // The pay info's order amount becomes the product price; resultCode is not set, so it is
        // 0.
        return new Builder()
                .transNo(payInfo.getTransNo())
                .cpOrderNumber(payInfo.getCpOrderNo())
                .productPrice(payInfo.getOrderAmount())
                .build();
    }

    public String getTransNo() {
        return transNo;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "OrderResultInfo{transNo=" + transNo + ", cpOrderNumber=" + cpOrderNumber
                + ", productPrice=" + productPrice + ", resultCode=" + resultCode + "}";
    }

    public static class Builder {
        /**
         * Scratch object that only the builder writes; it never leaves the builder.
         */
        private final OrderResultInfo info = new OrderResultInfo();

        public Builder transNo(String transNo) {
            info.transNo = transNo;
            return this;
        }

        public Builder cpOrderNumber(String cpOrderNumber) {
            info.cpOrderNumber = cpOrderNumber;
            return this;
        }

        public Builder productPrice(String productPrice) {
            info.productPrice = productPrice;
            return this;
        }

        public Builder resultCode(int resultCode) {
            info.resultCode = resultCode;
            return this;
        }

        /**
         * Copies rather than returning info, so further setter calls on this builder affect only
         * later builds.
         */
        public OrderResultInfo build() {
            OrderResultInfo result = new OrderResultInfo();
            result.transNo = info.transNo;
            result.cpOrderNumber = info.cpOrderNumber;
            result.productPrice = info.productPrice;
            result.resultCode = info.resultCode;
            return result;
        }
    }
}

package com.weltaria.ad;

/**
 * The game's products: ids, names and prices (CNY) in the same order.
 */
public class ProductCatalog {
    /**
     * Index i of ids, names and prices describes the same product, so the arrays must stay
     * aligned.
     */
    public static final String[] ids = {"weltaria.coins.60", "weltaria.coins.300", "weltaria.noads"};
    public static final String[] names = {"60金币", "300金币", "去广告"};
    public static final String[] prices = {"6.00", "30.00", "12.00"};
}

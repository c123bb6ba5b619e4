/*
 * Holds one cart item in memory, with its product details, status, error information and display
 * message texts, together with a server id. Objects are filled through the constructors and
 * setters. The copy constructor duplicates every field except serverId, and toString prints the
 * same set of fields. getRandomResources picks a colour value from AppUtil on its first call and
 * caches it in the object, so later calls and copies made afterwards return the same value.
 */
package com.valvato.app.rosegal.db.cart;

import com.valvato.app.rosegal.util.AppUtil;

public class CartTable {
    private String id;
    private String color;
    private String size;
    /**
     * Price and quantity are kept as Strings, so callers must parse them before doing any
     * arithmetic.
     */
    private String shopPrice;
    private String goodsName;
    private String goodsImg;
    private String lastModifyTime;
    private String userId;
    private String qty;
    private String goodsId;
    private String recId;
    private int status;
    /**
     * A value of 0 or less means no colour has been chosen yet. getRandomResources fills it in
     * when it is first read.
     */
    private int randomResources;
    private int errorType;

    private String errorDescription;//错误提示信息
    /**
     * These message texts are set by the four-argument constructor. The out-of-stock and
     * not-on-sale texts are set through their own setters.
     */
    private String syncFailedTitle;
    private String syncFailedContent;
    private String attentionQtyLimit;
    private String outOfStockStr;
    private String attentionNotAvailable;
    private String notOnSaleStr;

    /**
     * The copy constructor does not copy this field, and toString does not print it.
     */
    private String serverId;

    /**
     * Leaves every String null and every int 0, so the first call to getRandomResources picks a
     * colour.
     */
    public CartTable() {

    }

    /**
     * Sets only the four message texts. The item fields stay null, and status and errorType stay
     * 0.
     */
    public CartTable(String syncFailedTitle, String syncFailedContent, String attentionQtyLimit, String attentionNotAvailable) {
        this.syncFailedTitle = syncFailedTitle;
        this.syncFailedContent = syncFailedContent;
        this.attentionQtyLimit = attentionQtyLimit;
        this.attentionNotAvailable = attentionNotAvailable;
    }

    /**
     * Copies every field except serverId, which stays null in the copy. randomResources is carried
     * over, so the copy keeps the colour already chosen; if none was chosen yet, each object picks
     * its own later.
     */
    public CartTable(CartTable cartTable) {
        this.id = cartTable.id;
        this.color = cartTable.color;
        this.size = cartTable.size;
        this.shopPrice = cartTable.shopPrice;
        this.goodsName = cartTable.goodsName;
        this.goodsImg = cartTable.goodsImg;
        this.lastModifyTime = cartTable.lastModifyTime;
        this.userId = cartTable.userId;
        this.qty = cartTable.qty;
        this.goodsId = cartTable.goodsId;
        this.recId = cartTable.recId;
        this.status = cartTable.status;
        this.randomResources = cartTable.randomResources;
        this.errorType = cartTable.errorType;
        this.errorDescription = cartTable.errorDescription;
        this.syncFailedTitle = cartTable.syncFailedTitle;
        this.syncFailedContent = cartTable.syncFailedContent;
        this.attentionQtyLimit = cartTable.attentionQtyLimit;
        this.outOfStockStr = cartTable.outOfStockStr;
        this.attentionNotAvailable = cartTable.attentionNotAvailable;
        this.notOnSaleStr = cartTable.notOnSaleStr;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(String shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public int getStatus() {
        return status;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * An object that never calls this keeps status 0.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getAttentionQtyLimit() {
        return attentionQtyLimit;
    }

    public String getOutOfStockStr() {
        return outOfStockStr;
    }

    public void setOutOfStockStr(String outOfStockStr) {
        this.outOfStockStr = outOfStockStr;
    }

    public String getAttentionNotAvailable() {
        return attentionNotAvailable;
    }

    public void setNotOnSaleStr(String notOnSaleStr) {
        this.notOnSaleStr = notOnSaleStr;
    }

    public String getNotOnSaleStr() {
        return notOnSaleStr;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    @Override
    public String toString() {
        // The last six labels are written in snake_case, unlike the field names.
        return "CartTable{" +
                "id='" + id + '\'' +
                ", color='" + color + '\'' +
                ", size='" + size + '\'' +
                ", shopPrice='" + shopPrice + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsImg='" + goodsImg + '\'' +
                ", lastModifyTime='" + lastModifyTime + '\'' +
                ", userId='" + userId + '\'' +
                ", qty='" + qty + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", recId='" + recId + '\'' +
                ", status=" + status +
                ", randomResources=" + randomResources +
                ", errorType=" + errorType +
                ", errorDescription='" + errorDescription + '\'' +
                ", sync_failed_title='" + syncFailedTitle + '\'' +
                ", sync_failed_content='" + syncFailedContent + '\'' +
                ", attention_qty_limit='" + attentionQtyLimit + '\'' +
                ", out_of_stock_str='" + outOfStockStr + '\'' +
                ", attention_not_available='" + attentionNotAvailable + '\'' +
                ", not_on_sale_str='" + notOnSaleStr + '\'' +
                '}';
    }

    public int getRandomResources() {
        // For example, a new object with 0 calls AppUtil once and stores the result, say 5, and
        // every later call returns 5. If getRandomColor returns 0 or less, the next call asks
        // AppUtil again.
        if (randomResources <= 0) {
            randomResources = AppUtil.getInstance().getRandomColor();
        }
        return randomResources;
    }
}

package com.braretor.asst.common.model;

/**
 * Function: 上报销售明细Entity
 */
public class SalesReportEntity {

    /**
     * 药品图片
     */
    private SimpleImageAsstExt image = new SimpleImageAsstExt();

    /**
     * 上报时间
     */
    private Long reportTime;
    
    /**
     * 药品ID
     */
    private String medId;

    /**
     * Stored as given. Nothing in this class checks it or links it to medId.
     */
    private String cmdId;
    
    /**
     * 药品名称
     */
    private String medName;

    /**
     * 数量
     */
    private Integer amount;
    
    /**
     * Start date
     */
    private String startDate;
    
    /**
     * 上月底库存
     */
    private Integer lastStock;

    /**
     * 状态
     */
    private String status;

    /**
     * 药品规格
     */
    private String spec;

    /**
     * End date
     */
    private String endDate;

    /**
     * @return the reportTime
     */
    public Long getReportTime() {
        return reportTime;
    }

    /**
     * @param reportTime
     *          the reportTime to set
     */
    public void setReportTime(Long reportTime) {
        this.reportTime = reportTime;
    }


    /**
     * Creates a new instance of SalesReportEntity.
     */
    public SalesReportEntity() {
        // Only image starts non-null. Every other field stays null until its setter runs.
        super();
    }

    /**
     * @return the image
     */
    public SimpleImageAsstExt getImage() {
        // Non-null right after construction, so callers can read image properties without a check,
        // unless setImage was passed null.
        return image;
    }

    /**
     * @param image
     *          the image to set
     */
    public void setImage(SimpleImageAsstExt image) {
        // Replaces the default instance. Passing null makes getImage return null.
        this.image = image;
    }

    /**
     * @return the medName
     */
    public String getMedName() {
        return medName;
    }

    /**
     * @param medName
     *          the medName to set
     */
    public void setMedName(String medName) {
        this.medName = medName;
    }

    /**
     * @return the spec
     */
    public String getSpec() {
        return spec;
    }

    /**
     * @param spec
     *          the spec to set
     */
    public void setSpec(String spec) {
        this.spec = spec;
    }

    /**
     * @return the cmdId
     */
    public String getCmdId() {
        return cmdId;
    }

    /**
     * @param cmdId
     *          the cmdId to set
     */
    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    /**
     * @return the startDate
     */
    public String getStartDate() {
        // Returned as the raw string that was set. No parsing or ordering check against endDate
        // happens here.
        return startDate;
    }

    /**
     * @param startDate
     *          the startDate to set
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * @return the endDate
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * @param endDate
     *          the endDate to set
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * @return the amount
     */
    public Integer getAmount() {
        // May return null. Unboxing it to int before setAmount has run throws
        // NullPointerException.
        return amount;
    }

    /**
     * @param amount
     *          the amount to set
     */
    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    /**
     * @return the lastStock
     */
    public Integer getLastStock() {
        // Null until set, with the same unboxing risk as amount.
        return lastStock;
    }

    /**
     * @param lastStock
     *          the lastStock to set
     */
    public void setLastStock(Integer lastStock) {
        this.lastStock = lastStock;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        // A free string. Nothing here checks it against any status enum.
        return status;
    }

    /**
     * @param status
     *          the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the medId
     */
    public String getMedId() {
        return medId;
    }

    /**
     * @param medId
     *          the medId to set
     */
    public void setMedId(String medId) {
        this.medId = medId;
    }

}

/*
 * Describes one payment item as a flat record: identifying codes and names, the owning company and
 * proxy bank, yes/no switches, status and timestamps. It also carries three child lists for bill
 * field info, bill query parameters and order creation parameters. Every member is a field with a
 * plain getter and setter, and nothing is validated or derived, so values leave exactly as they
 * were set. The child lists start empty, so their getters never return null on a fresh instance
 * until a setter stores null.
 */
package com.evdetec.lifepayment.client.jsonmodels;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaymentItemModel extends BaseModel{
    /**
     * Codes, the category and company ids, and the merchant number are strings, so leading zeros
     * survive and no numeric range is enforced.
     */
    private String                               businessSubCode;      //业务子码
    private String                               categoryId;           //分类id
    private String                               companyId;            //公司id
    private String                               companyName;          //公司名称
    /**
     * Dates are stored and returned as the same mutable Date object, so a caller changing the
     * returned value changes this model too.
     */
    private Date                                 createdAt;            //创建时间
    private String                               description;          //描述
    /**
     * No 0/1 meaning is noted for this flag; like the other switches it is a boxed Integer and
     * stays null when unset.
     */
    private Integer                              isAppoint;            //是否需要预约
    /**
     * The noted 0/1 meaning is not enforced; any other value, or null, is kept unchanged.
     */
    private Integer                              isShowChannel;        //是否显示状态 0：否，1：是
    private Integer                              isUploadAreaCode;     //是否需要上传区域编码 0:否，1:是
    private String                               merchantNo;           //商户号
    private Integer                              operator;             //操作者
    private String                               paymentBusinessCode;  //缴费业务码
    private String                               paymentConstraint;    //缴费限制
    /**
     * Primitive int, so an unset id reads as 0; it matches the int paymentItemId in the bill field
     * and order parameter models.
     */
    private int                                  paymentItemId;        //缴费项id
    private String                               paymentItemName;      //缴费项名称
    private String                               paymentItemNo;        //缴费项编号
    private String                               proxyBankCode;        //代理行编码
    private String                               proxyBankName;        //代理行名称
    /**
     * The three child lists start empty so callers can add to them directly; setters replace them
     * by reference, and nothing here checks that each child's paymentItemId matches this item.
     */
    private List<PaymentBillFieldsInfoModel>     paymentBillFieldsInfoModelList = new ArrayList<PaymentBillFieldsInfoModel>(); //缴费信息字段model
    private List<QueryPaymentBillParamModel>     queryPaymentBillParamModelList = new ArrayList<QueryPaymentBillParamModel>();//缴费信息查询参数model
    private List<CreatePaymentBillParamsModel>   createPaymentBillParamsModelList = new ArrayList<CreatePaymentBillParamsModel>(); //缴费下单参数
    /**
     * Status codes are not defined in this class; the value is kept as given, and stays null if
     * never set.
     */
    private Integer                              status;         //状态
    private Date                                 updatedAt;      //更新时间
   	private Integer                              businessFlow;          //业务流程
    /**
     * The field name itself begins with get, so its accessors are getGetInvoiceDescription and
     * setGetInvoiceDescription, and bean-based mapping sees the property as getInvoiceDescription.
     */
    private String                               getInvoiceDescription; //如何打票字段描述
     private String                              printAddress;          //打印缴费单地址
    private String                               queryBusinessCode;     //查询单业务编码
    
    
	public Integer getBusinessFlow() {
		return businessFlow;
	}
	public void setBusinessFlow(Integer businessFlow) {
		this.businessFlow = businessFlow;
	}
	public String getBusinessSubCode() {
		return businessSubCode;
	}
	public void setBusinessSubCode(String businessSubCode) {
		this.businessSubCode = businessSubCode;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public Date getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Reads the field named getInvoiceDescription; renaming either this method or the field
	 * changes the property name that bean-based mapping sees.
	 */
	public String getGetInvoiceDescription() {
		return getInvoiceDescription;
	}
	public void setGetInvoiceDescription(String getInvoiceDescription) {
		this.getInvoiceDescription = getInvoiceDescription;
	}
	public Integer getIsShowChannel() {
		return isShowChannel;
	}
	public void setIsShowChannel(Integer isShowChannel) {
		this.isShowChannel = isShowChannel;
	}
	public Integer getIsUploadAreaCode() {
		return isUploadAreaCode;
	}
	public void setIsUploadAreaCode(Integer isUploadAreaCode) {
		this.isUploadAreaCode = isUploadAreaCode;
	}
	public String getMerchantNo() {
		return merchantNo;
	}
	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}
	public String getPaymentBusinessCode() {
		return paymentBusinessCode;
	}
	public void setPaymentBusinessCode(String paymentBusinessCode) {
		this.paymentBusinessCode = paymentBusinessCode;
	}
	public String getPaymentConstraint() {
		return paymentConstraint;
	}
	public void setPaymentConstraint(String paymentConstraint) {
		this.paymentConstraint = paymentConstraint;
	}
	public int getPaymentItemId() {
		return paymentItemId;
	}
	public void setPaymentItemId(int paymentItemId) {
		this.paymentItemId = paymentItemId;
	}
	public String getPaymentItemName() {
		return paymentItemName;
	}
	public void setPaymentItemName(String paymentItemName) {
		this.paymentItemName = paymentItemName;
	}
	public String getPaymentItemNo() {
		return paymentItemNo;
	}
	public void setPaymentItemNo(String paymentItemNo) {
		this.paymentItemNo = paymentItemNo;
	}
	public String getPrintAddress() {
		return printAddress;
	}
	public void setPrintAddress(String printAddress) {
		this.printAddress = printAddress;
	}
	public String getProxyBankCode() {
		return proxyBankCode;
	}
	public void setProxyBankCode(String proxyBankCode) {
		this.proxyBankCode = proxyBankCode;
	}
	public String getProxyBankName() {
		return proxyBankName;
	}
	public void setProxyBankName(String proxyBankName) {
		this.proxyBankName = proxyBankName;
	}
	public String getQueryBusinessCode() {
		return queryBusinessCode;
	}
	public void setQueryBusinessCode(String queryBusinessCode) {
		this.queryBusinessCode = queryBusinessCode;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getIsAppoint() {
		return isAppoint;
	}
	public void setIsAppoint(Integer isAppoint) {
		this.isAppoint = isAppoint;
	}
	public Integer getOperator() {
		return operator;
	}
	public void setOperator(Integer operator) {
		this.operator = operator;
	}
	public Date getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
	/**
	 * Returns the live list, so additions by the caller change this model directly.
	 */
	public List<CreatePaymentBillParamsModel> getCreatePaymentBillParamsModelList() {
		return createPaymentBillParamsModelList;
	}
	/**
	 * Passing null removes the empty default, after which the getter returns null.
	 */
	public void setCreatePaymentBillParamsModelList(
			List<CreatePaymentBillParamsModel> createPaymentBillParamsModelList) {
		this.createPaymentBillParamsModelList = createPaymentBillParamsModelList;
	}
	public List<PaymentBillFieldsInfoModel> getPaymentBillFieldsInfoModelList() {
		return paymentBillFieldsInfoModelList;
	}
	public void setPaymentBillFieldsInfoModelList(
			List<PaymentBillFieldsInfoModel> paymentBillFieldsInfoModelList) {
		this.paymentBillFieldsInfoModelList = paymentBillFieldsInfoModelList;
	}
	public List<QueryPaymentBillParamModel> getQueryPaymentBillParamModelList() {
		return queryPaymentBillParamModelList;
	}
	public void setQueryPaymentBillParamModelList(
			List<QueryPaymentBillParamModel> queryPaymentBillParamModelList) {
		this.queryPaymentBillParamModelList = queryPaymentBillParamModelList;
	}
	
    
    
	
}

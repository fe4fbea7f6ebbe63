/*
 * Holds one product record as plain fields, with a getter and setter for each that only reads or
 * writes that field. There is no validation, conversion or link between fields. Unset values keep
 * the Java defaults: null for strings, 0 for ints, 0.0 for doubles and false for booleans. Several
 * values come in pairs of a raw value and a _name value, such as categoryid and categoryid_name,
 * uom and uom_name, status and status_name, and outofstockflag and outofstockflag_name. Callers
 * must set both halves of a pair themselves.
 */
package com.synomex;

public class BazzarModel
{
   /**
    * All of these are text, including flag-like values such as isActive, isDelete, topitem and
    * outofstockflag, so callers compare strings rather than booleans. kosherstatus and
    * koshertstatus are two distinct fields with separate accessors.
    */
   private String offlineDataID, parentID, recordCountID, status, updatedBy, updatedOn, bazaarid, userId, organizationId, topitem, productname, description, productcode, categoryid_name, subcategoryid_name, brand, outofstockflag, koshersupervision, koshertstatus, kosherstatus, packinfo, umsellby, priceum, _id, idbzrcustom, koshertstatus_name, uom, uom_name, status_name, imageupload, nutritionimageupload, type, IconImage, IconImage2, MedImage, MedImage2, largeImage, largeImage2, nutritionalURL, createdBy, createdOn, isActive, isDelete, processcode, outofstockflag_name;
   /**
    * These default to 0.0, so a price that was never set reads the same as a price of zero;
    * pricebyprice and priceconversion are stored, not computed from price.
    */
   private double price, pricebyprice, lastordertotal, priceconversion;
   /**
    * These default to 0. categoryid and subcategoryid are ints, while their _name partners are
    * strings kept in the String fields above.
    */
   private int subcategoryid, quantity, lastorderquantity, productkey, categoryid;
   /**
    * isoutofstock is a boolean held apart from the String outofstockflag; setting one does not
    * update the other.
    */
   private boolean isoutofstock, previouslyordered;

   /**
    * Stored as a String and reached through get__v and set__v.
    */
   private String __v;

    /**
     * _id is one of several identifier fields, next to idbzrcustom, offlineDataID, productkey and
     * bazaarid; each is set on its own.
     */
    public String get_id()
    {
        return _id;
    }

    public void set_id(String _id)
    {
        this._id = _id;
    }

    public String getIdbzrcustom()
    {
        return idbzrcustom;
    }

    public void setIdbzrcustom(String idbzrcustom)
    {
        this.idbzrcustom = idbzrcustom;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    public String getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(String createdOn)
    {
        this.createdOn = createdOn;
    }

    /**
     * Returns the raw String, not a boolean, so a null result means the value was never set.
     */
    public String getIsActive()
    {
        return isActive;
    }

    public void setIsActive(String isActive)
    {
        this.isActive = isActive;
    }

    public String getIsDelete()
    {
        return isDelete;
    }

    public void setIsDelete(String isDelete)
    {
        this.isDelete = isDelete;
    }

    public String getOfflineDataID()
    {
        return offlineDataID;
    }

    public void setOfflineDataID(String offlineDataID)
    {
        this.offlineDataID = offlineDataID;
    }

    public String getParentID()
    {
        return parentID;
    }

    public void setParentID(String parentID)
    {
        this.parentID = parentID;
    }

    public String getRecordCountID()
    {
        return recordCountID;
    }

    public void setRecordCountID(String recordCountID)
    {
        this.recordCountID = recordCountID;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getUpdatedBy()
    {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy)
    {
        this.updatedBy = updatedBy;
    }

    public String getUpdatedOn()
    {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn)
    {
        this.updatedOn = updatedOn;
    }

    public String getBazaarid()
    {
        return bazaarid;
    }

    public void setBazaarid(String bazaarid)
    {
        this.bazaarid = bazaarid;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getOrganizationId()
    {
        return organizationId;
    }

    public void setOrganizationId(String organizationId)
    {
        this.organizationId = organizationId;
    }

    public String getTopitem()
    {
        return topitem;
    }

    public void setTopitem(String topitem)
    {
        this.topitem = topitem;
    }

    public String getProductname()
    {
        return productname;
    }

    public void setProductname(String productname)
    {
        this.productname = productname;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getProductcode()
    {
        return productcode;
    }

    public void setProductcode(String productcode)
    {
        this.productcode = productcode;
    }

    public String getProcesscode()
    {
        return processcode;
    }

    public void setProcesscode(String processcode)
    {
        this.processcode = processcode;
    }

    public String getCategoryid_name()
    {
        return categoryid_name;
    }

    public void setCategoryid_name(String categoryid_name)
    {
        this.categoryid_name = categoryid_name;
    }

    /**
     * Returns 0 when unset, which the int type cannot tell apart from a real category 0.
     */
    public int getCategoryid()
    {
        return categoryid;
    }

    public void setCategoryid(int categoryid)
    {
        this.categoryid = categoryid;
    }

    public String getSubcategoryid_name()
    {
        return subcategoryid_name;
    }

    public void setSubcategoryid_name(String subcategoryid_name)
    {
        this.subcategoryid_name = subcategoryid_name;
    }

    public int getSubcategoryid()
    {
        return subcategoryid;
    }

    public void setSubcategoryid(int subcategoryid)
    {
        this.subcategoryid = subcategoryid;
    }

    public double getPrice()
    {
        return price;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    /**
     * Kept apart from price; nothing here works one out from the other.
     */
    public double getPricebyprice()
    {
        return pricebyprice;
    }

    public void setPricebyprice(double pricebyprice)
    {
        this.pricebyprice = pricebyprice;
    }

    /**
     * quantity is held apart from lastorderquantity; neither setter touches the other.
     */
    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public String getPackinfo()
    {
        return packinfo;
    }

    public void setPackinfo(String packinfo)
    {
        this.packinfo = packinfo;
    }

    public String getUmsellby()
    {
        return umsellby;
    }

    public void setUmsellby(String umsellby)
    {
        this.umsellby = umsellby;
    }

    public String getBrand()
    {
        return brand;
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public String getOutofstockflag_name()
    {
        return outofstockflag_name;
    }

    public void setOutofstockflag_name(String outofstockflag_name)
    {
        this.outofstockflag_name = outofstockflag_name;
    }

    /**
     * The String flag; its boolean partner is read through isIsoutofstock.
     */
    public String getOutofstockflag()
    {
        return outofstockflag;
    }

    public void setOutofstockflag(String outofstockflag)
    {
        this.outofstockflag = outofstockflag;
    }

    public String getKoshersupervision()
    {
        return koshersupervision;
    }

    public void setKoshersupervision(String koshersupervision)
    {
        this.koshersupervision = koshersupervision;
    }

    /**
     * The _name partner of koshertstatus, set independently of it.
     */
    public String getKoshertstatus_name()
    {
        return koshertstatus_name;
    }

    public void setKoshertstatus_name(String koshertstatus_name)
    {
        this.koshertstatus_name = koshertstatus_name;
    }

    public String getKoshertstatus()
    {
        return koshertstatus;
    }

    public void setKoshertstatus(String koshertstatus)
    {
        this.koshertstatus = koshertstatus;
    }

    public String getUom_name()
    {
        return uom_name;
    }

    public void setUom_name(String uom_name)
    {
        this.uom_name = uom_name;
    }

    public String getUom()
    {
        return uom;
    }

    public void setUom(String uom)
    {
        this.uom = uom;
    }

    public String getStatus_name()
    {
        return status_name;
    }

    public void setStatus_name(String status_name)
    {
        this.status_name = status_name;
    }

    public String getImageupload()
    {
        return imageupload;
    }

    public void setImageupload(String imageupload)
    {
        this.imageupload = imageupload;
    }

    public String getNutritionimageupload()
    {
        return nutritionimageupload;
    }

    public void setNutritionimageupload(String nutritionimageupload)
    {
        this.nutritionimageupload = nutritionimageupload;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * The name follows the bean pattern for a boolean field that is itself called isoutofstock,
     * which gives the doubled "Is".
     */
    public boolean isIsoutofstock()
    {
        return isoutofstock;
    }

    public void setIsoutofstock(boolean isoutofstock)
    {
        this.isoutofstock = isoutofstock;
    }

    public String get__v()
    {
        return __v;
    }

    public void set__v(String __v)
    {
        this.__v = __v;
    }

    /**
     * Reads kosherstatus, a different field from the koshertstatus returned by getKoshertstatus.
     */
    public String getKosherstatus()
    {
        return kosherstatus;
    }

    public void setKosherstatus(String kosherstatus) {
        this.kosherstatus = kosherstatus;
    }

    /**
     * The image fields start with a capital letter, so the lower-case setter parameters do not
     * shadow them and the setters assign without "this.".
     */
    public String getIconImage() {
        return IconImage;
    }

    public void setIconImage(String iconImage) {
        IconImage = iconImage;
    }

    public String getIconImage2() {
        return IconImage2;
    }

    public void setIconImage2(String iconImage2) {
        IconImage2 = iconImage2;
    }

    public String getMedImage() {
        return MedImage;
    }

    public void setMedImage(String medImage) {
        MedImage = medImage;
    }

    public String getMedImage2() {
        return MedImage2;
    }

    public void setMedImage2(String medImage2) {
        MedImage2 = medImage2;
    }

    /**
     * largeImage and largeImage2 follow the same pattern as the Icon and Med pairs, but with
     * lower-case field names.
     */
    public String getLargeImage()
    {
        return largeImage;
    }

    public void setLargeImage(String largeImage)
    {
        this.largeImage = largeImage;
    }

    public String getLargeImage2()
    {
        return largeImage2;
    }

    public void setLargeImage2(String largeImage2)
    {
        this.largeImage2 = largeImage2;
    }

    public String getNutritionalURL()
    {
        return nutritionalURL;
    }

    public void setNutritionalURL(String nutritionalURL)
    {
        this.nutritionalURL = nutritionalURL;
    }

    public double getLastordertotal()
    {
        return lastordertotal;
    }

    public void setLastordertotal(double lastordertotal)
    {
        this.lastordertotal = lastordertotal;
    }

    /**
     * Reads lastorderdate, which is declared further down; Java allows a method to use a field
     * declared after it.
     */
    public String getLastorderdate()
    {
        return lastorderdate;
    }

    public void setLastorderdate(String lastorderdate)
    {
        this.lastorderdate = lastorderdate;
    }

    public int getLastorderquantity()
    {
        return lastorderquantity;
    }

    public void setLastorderquantity(int lastorderquantity)
    {
        this.lastorderquantity = lastorderquantity;
    }

    /**
     * The only field declared apart from the grouped declarations at the top; it is a String and
     * defaults to null.
     */
    private String lastorderdate;

    /**
     * Defaults to false and is not derived from lastorderquantity or lastordertotal.
     */
    public boolean isPreviouslyordered()
    {
        return previouslyordered;
    }

    public void setPreviouslyordered(boolean previouslyordered)
    {
        this.previouslyordered = previouslyordered;
    }

    /**
     * Defaults to 0 and is separate from the String _id.
     */
    public int getProductkey()
    {
        return productkey;
    }

    public void setProductkey(int productkey)
    {
        this.productkey = productkey;
    }

    public double getPriceconversion()
    {
        return priceconversion;
    }

    public void setPriceconversion(double priceconversion)
    {
        this.priceconversion = priceconversion;
    }

    /**
     * priceum is text, while the neighbouring priceconversion is a double.
     */
    public String getPriceum()
    {
        return priceum;
    }

    public void setPriceum(String priceum)
    {
        this.priceum = priceum;
    }
}

/*
 * Read-only record of a medicine's instruction leaflet, one string per section: names and maker,
 * clinical use, safety for special patients, pharmacology, and storage, packaging and licensing.
 * Every field is a plain String with only a getter, so nothing is parsed or checked here; periods,
 * numbers and addresses stay as text, and any section the source leaves out reads as null.
 */
package com.braretor.asst.common.model;

/**
 * 药品说明书信息
 */
public class MedMedicineEntity {

    /**
     * Identifying fields: trade and common names, specification and manufacturer, plus the English
     * and pinyin names.
     */
    private String medName;
    private String commonName;
    private String spec;
    private String manufacturer;
    private String englishName;
    private String pinyinName;
    /**
     * Clinical-use sections, from basis and characters through indications and directions.
     */
    private String basis;
    private String characters;
    private String functionCategory;
    private String indication;
    private String functionIndication;
    private String directions;
    /**
     * Safety sections: adverse effects, contraindications, cautions, use in pregnancy and
     * lactation, in children and in the elderly, interactions and overdose.
     */
    private String untowardEffect;
    private String contraindication;
    private String attention;
    private String pregnancyLactationDirections;
    private String childrenDirections;
    private String elderlyPatientDirections;
    private String drugInteraction;
    private String overdosage;
    /**
     * Study and pharmacology sections, kept as free text.
     */
    private String clinicalTest;
    private String pharmacologyToxicology;
    private String phamacokinetics;
    /**
     * Storage, packaging and regulatory details; storage and storageCondition are kept as two
     * separate fields.
     */
    private String storage;
    private String packages;
    private String standard;
    private String qualityPeriod;
    private String licenseNumber;
    private String productionAddress;
    private String brand;
    private String drugForm;
    private String storageCondition;

    public String getMedName() {
        return medName;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getSpec() {
        return spec;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public String getBasis() {
        return basis;
    }

    public String getCharacters() {
        return characters;
    }

    public String getFunctionCategory() {
        return functionCategory;
    }

    public String getIndication() {
        return indication;
    }

    public String getFunctionIndication() {
        return functionIndication;
    }

    public String getDirections() {
        return directions;
    }

    public String getUntowardEffect() {
        return untowardEffect;
    }

    public String getContraindication() {
        return contraindication;
    }

    public String getAttention() {
        return attention;
    }

    public String getPregnancyLactationDirections() {
        return pregnancyLactationDirections;
    }

    public String getChildrenDirections() {
        return childrenDirections;
    }

    public String getElderlyPatientDirections() {
        return elderlyPatientDirections;
    }

    public String getDrugInteraction() {
        return drugInteraction;
    }

    public String getOverdosage() {
        return overdosage;
    }

    public String getClinicalTest() {
        return clinicalTest;
    }

    public String getPharmacologyToxicology() {
        return pharmacologyToxicology;
    }

    public String getPhamacokinetics() {
        return phamacokinetics;
    }

    public String getStorage() {
        return storage;
    }

    public String getPackages() {
        return packages;
    }

    public String getStandard() {
        return standard;
    }

    public String getQualityPeriod() {
        return qualityPeriod;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getProductionAddress() {
        return productionAddress;
    }

    public String getBrand() {
        return brand;
    }

    public String getDrugForm() {
        return drugForm;
    }

    public String getStorageCondition() {
        return storageCondition;
    }
}

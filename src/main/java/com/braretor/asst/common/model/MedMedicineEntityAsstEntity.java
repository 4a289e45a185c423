/*
 * Medicine entity that adds promotion entries as string maps and a list of images. Both lists
 * start empty, so the getters return a list until a setter is given null.
 */
package com.braretor.asst.common.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MedMedicineEntityAsstEntity extends MedMedicineEntity{

    /**
     * Each map holds one promotion entry's string key/value pairs. The setters store the caller's
     * list as is.
     */
    private List<Map<String, String>> simplePromotionInfo = new ArrayList<Map<String, String>>();
    private List<SimpleImageAsstExt> images = new ArrayList<SimpleImageAsstExt>();

    public List<SimpleImageAsstExt> getImages() {
        return images;
    }

    public void setImages(List<SimpleImageAsstExt> images) {
        this.images = images;
    }

    public List<Map<String, String>> getSimplePromotionInfo() {
        return simplePromotionInfo;
    }

    public void setSimplePromotionInfo(List<Map<String, String>> simplePromotionInfo) {
        this.simplePromotionInfo = simplePromotionInfo;
    }

}

/*
 * Reply of a version check, whose payload is read through getData.
 */
package com.braretor.asst.home.model;

/**
 * 版本检查应答
 */
public class UploadPgy {

    private UploadPgyData data;

    public UploadPgyData getData() {
        return data;
    }
}

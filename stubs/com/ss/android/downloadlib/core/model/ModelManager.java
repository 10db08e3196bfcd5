/*
 * getModel makes a model for a new download id, then reuses it.
 */
package com.ss.android.downloadlib.core.model;

import com.ss.android.downloadad.core.model.AdDownloadModel;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the download library's ModelManager: keeps one AdDownloadModel per download id.
 */
public class ModelManager {
    private static final ModelManager INSTANCE = new ModelManager();

    private final Map<Integer, AdDownloadModel> models = new ConcurrentHashMap<>();

    public static ModelManager getInstance() {
        return INSTANCE;
    }

    public AdDownloadModel getModel(DownloadInfo info) {
        return models.computeIfAbsent(info.getId(), AdDownloadModel::new);
    }
}

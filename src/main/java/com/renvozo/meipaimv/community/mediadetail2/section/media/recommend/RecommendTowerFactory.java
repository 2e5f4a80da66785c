/*
 * Chooses the list data source from the launch parameters. Only privateTowerType 34 maps to a
 * RecommendTower; every other value returns null, so callers must handle a missing tower.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.recommend;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;

/**
 * 获取相关推荐数据模式
 */
public class RecommendTowerFactory {

    public static MediaListSignalTower createTower(@NonNull LaunchParams paramsBean) {
        MediaListSignalTower tower = null;
        switch (paramsBean.privateTowerType) {
            case 34:
                tower = new RecommendTower();
                break;
        }
        return tower;
    }
}

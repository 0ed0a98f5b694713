/*
 * Callback that receives the YoutubeDataModel of a clicked item.
 */
package com.talvarel.nb_sraddha_tv.interfaces;

import com.talvarel.nb_sraddha_tv.models.YoutubeDataModel;

public interface OnItemClickListener {
    void onItemClick(YoutubeDataModel data);
}

/*
 * Loads front-page data in two stages. One task fetches the channel list, then the books of each
 * channel are fetched one channel at a time, each request started from the previous one's
 * callback. While a load is running, further callers only add their listener. When the load ends,
 * every waiting listener receives the same copy of the channels, and the stored list and listener
 * list are emptied. The listener list, the isRequesting flag and the channel list are swapped
 * under a lock on the class object, and curChannelIndex drives the walk through the channels.
 */
package com.dallazo.manager;

import com.dallazo.asynctask.HttpRequestBaseTask;
import com.dallazo.asynctask.NewGetChannelTask;
import com.dallazo.asynctask.NewGetFrontPageTask;
import com.dallazo.model.ModelChannel;
import com.dallazo.model.ModelFrontPage;
import com.dallazo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GetFrontPageDataManager {

    private static GetFrontPageDataManager mInstance;

    private NewGetChannelTask mGetChannelTask;
    private NewGetFrontPageTask mGetFrontPageTask;
    private List<ModelChannel> mLibChannelList = new ArrayList<ModelChannel>();
    /**
     * Index of the next channel to request. Once a request has started, it is one past the channel
     * that request will fill.
     */
    private int curChannelIndex = 0;

    /**
     * True from the start of a load until its listeners are handed the result, so a second load
     * cannot start meanwhile.
     */
    private boolean isRequesting;

    private List<OnGetFrontPageDataListener> mListeners = new ArrayList<OnGetFrontPageDataListener>();

    public static GetFrontPageDataManager getInstance() {
        if (mInstance == null) {
            synchronized (GetFrontPageDataManager.class) {
                if (mInstance == null) {
                    mInstance = new GetFrontPageDataManager();
                }
            }
        }
        return mInstance;
    }

    public interface OnGetFrontPageDataListener {
        public void onRequestOver(List<ModelChannel> channelList);
    }

    /**
     * The listener is added before the isRequesting check, so a caller arriving mid-load is still
     * answered when that load ends. The three flags are applied to the channel task and to every
     * book task of this load.
     */
    public void requestGetChannel(OnGetFrontPageDataListener listener, final boolean backgroundRequest, final boolean needSaveData, final boolean useLocalData) {
        synchronized (GetFrontPageDataManager.class) {
            mListeners.add(listener);

            if (isRequesting) {
                return;
            }

            isRequesting = true;
            mLibChannelList.clear();
        }

        // A leftover channel task is cancelled before the field is replaced.
        if (mGetChannelTask != null) {
            mGetChannelTask.cancel(true);
        }
        mGetChannelTask = new NewGetChannelTask();
        mGetChannelTask.setBackgroundRequest(backgroundRequest);
        mGetChannelTask.setNeedSaveData(needSaveData);
        mGetChannelTask.setUseLocalData(useLocalData);
        mGetChannelTask.setListener(new HttpRequestBaseTask.OnHttpRequestListener<ModelChannel>() {
            @Override
            public void responseSuccess(ModelChannel modelChannel) {
                // Restarts the walk at the first channel. The list was cleared when the load
                // began, so it holds only this response's channels.
                curChannelIndex = 0;

                mLibChannelList.addAll(modelChannel.getChannel());
                getBooksForEachChannel(backgroundRequest, needSaveData, useLocalData);
            }

            @Override
            public void responseFailure(Exception e) {
                // Listeners and channels are copied and the state is reset under the lock, and
                // only then are listeners called. A listener that calls requestGetChannel again
                // therefore starts a new load instead of being dropped with the finished one.
                List<OnGetFrontPageDataListener> tempListeners = new ArrayList<OnGetFrontPageDataListener>();
                List<ModelChannel> tempChannels = new ArrayList<ModelChannel>();

                synchronized (GetFrontPageDataManager.class) {
                    tempListeners.addAll(mListeners);
                    isRequesting = false;
                    mListeners.clear();

                    tempChannels.addAll(mLibChannelList);
                    mLibChannelList.clear();
                }

                for (OnGetFrontPageDataListener listener : tempListeners) {
                    if (listener != null) {
                        listener.onRequestOver(tempChannels);
                    }
                }
            }
        });
        // 240L and the front-page channel code are passed to the task unchanged.
        mGetChannelTask.execute(240L, "CH_FRONTPAGE");
    }

    /**
     * Either requests the channel at curChannelIndex and advances the index, or, once past the
     * last channel, ends the load. Example with 3 channels: the calls start channels 0, 1 and 2,
     * and the fourth call hands the result to the listeners.
     */
    private void getBooksForEachChannel(final boolean backgroundRequest, final boolean needSaveData, final boolean useLocalData) {
        // With an empty channel list, size() - 1 is -1, so the very first call ends the load.
        if (curChannelIndex <= mLibChannelList.size() - 1) {
            requestGetBooksOfChannel(mLibChannelList.get(curChannelIndex), backgroundRequest, needSaveData, useLocalData);
            // Advanced after the task starts; the task's callback uses curChannelIndex - 1 to find
            // the channel it fills.
            curChannelIndex++;
        } else {
            List<OnGetFrontPageDataListener> tempListeners = new ArrayList<OnGetFrontPageDataListener>();
            List<ModelChannel> tempChannels = new ArrayList<ModelChannel>();

            // Same hand-off as the channel failure path: copy and reset under the lock, then
            // notify outside it.
            synchronized (GetFrontPageDataManager.class) {
                tempListeners.addAll(mListeners);
                isRequesting = false;
                mListeners.clear();

                tempChannels.addAll(mLibChannelList);
                mLibChannelList.clear();
            }

            LogUtil.writeLog("GetFrontPageDataManager", "end");
            for (OnGetFrontPageDataListener listener : tempListeners) {
                if (listener != null) {
                    listener.onRequestOver(tempChannels);
                }
            }
        }
    }

    private void requestGetBooksOfChannel(final ModelChannel channel, final boolean backgroundRequest, final boolean needSaveData, final boolean useLocalData) {

        // curChannelIndex still points at the channel being requested here. Channel 0 asks for 8
        // books, channel 1 for 4, and channel 2 onward for 8.
        int pageSize = 8;
        if (curChannelIndex == 1) {
            pageSize = 4;
        }

        if (mGetFrontPageTask != null) {
            mGetFrontPageTask.cancel(true);
        }
        mGetFrontPageTask = new NewGetFrontPageTask();
        mGetFrontPageTask.setBackgroundRequest(backgroundRequest);
        mGetFrontPageTask.setNeedSaveData(needSaveData);
        mGetFrontPageTask.setUseLocalData(useLocalData);
        mGetFrontPageTask.setListener(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelFrontPage>>() {
            @Override
            public void responseSuccess(List<ModelFrontPage> modelFrontPages) {
                // Replaces the channel's front-page list rather than appending to it, so items
                // already in the model do not pile up.
                mLibChannelList.get(curChannelIndex - 1).getFrontPageList().clear();
                mLibChannelList.get(curChannelIndex - 1).getFrontPageList().addAll(modelFrontPages);
                getBooksForEachChannel(backgroundRequest, needSaveData, useLocalData);
            }

            @Override
            public void responseFailure(Exception e) {
                // A failed channel keeps its existing front-page list and the walk moves on, so
                // one failure does not stop the whole load.
                getBooksForEachChannel(backgroundRequest, needSaveData, useLocalData);
            }
        });
        // Passes the channel id, the page size and 1 to the task.
        mGetFrontPageTask.execute(channel.getId(), pageSize, 1);
    }
}

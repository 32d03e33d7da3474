/*
 * Shows study items as downloadable files, each row with a download, pause, continue or open
 * button and a progress label. initDownloadInfo builds one DownLoadInfo per StudyDetail, either
 * fresh with status -1 or read back from the database. getView inflates a row, wires click
 * handlers that start, pause or resume the task through mSchApp.dlm, and registers a
 * DownloadListener with mSchApp.resetCallback. That listener finds the row's widgets by tag
 * strings built from the item id, switches their visibility, saves the state with DBUtils and
 * writes the status back into list. The status codes are -1 not started, 1 downloading, 2 deleted,
 * 3 paused, 4 failed and 5 completed.
 */
package com.evvovik.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.app.SchoolApp;
import com.evvovik.been.DownLoadInfo;
import com.evvovik.been.RespObject;
import com.evvovik.been.StudyDetail;
import com.evvovik.http.task.DownloadListener;
import com.evvovik.utils.CommonUtils;
import com.evvovik.utils.DBUtils;
import com.evvovik.utils.FileUtils;
import com.evvovik.utils.LogUtil;
import com.evvovik.view.AlertDialog;
import com.evvovik.view.ListViewEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudyDetailAdapter extends BaseAdapter {
    public LogUtil logUtil = LogUtil.HLog();

    private Context context;
    private SchoolApp mSchApp;
    /**
     * Must not be null: initDownloadInfo walks it in the constructor and in setStudyDetails.
     */
    private ArrayList<StudyDetail> studyDetails = null;
    private LayoutInflater inflater;
    /**
     * Replaced on every getView call; the click and download callbacks capture locals, not this
     * field.
     */
    private ViewHolder holder = null;
    /**
     * Searched by tag in the download callback, so updates reach whichever row currently carries
     * this item's tags.
     */
    private ListViewEx sutdylist;

    /**
     * One entry per studyDetails element, in the same order; the click and download callbacks
     * write status into it by position.
     */
    public List<DownLoadInfo> list = null;

    /**
     * The application context must be a SchoolApp whose mUser is already set, because
     * initDownloadInfo reads mUser.userId here.
     */
    public StudyDetailAdapter(ArrayList<StudyDetail> studyDetails, Context context, ListViewEx sutdylist) {
        this.studyDetails = studyDetails;
        this.context = context;
        this.sutdylist = sutdylist;

        this.mSchApp = (SchoolApp) context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        initDownloadInfo();
    }

    /**
     * Rebuilds list but does not call notifyDataSetChanged; the caller must do that for the
     * ListView to redraw.
     */
    public void setStudyDetails(ArrayList<StudyDetail> studyDetails) {
        this.studyDetails = studyDetails;
        initDownloadInfo();
    }

    /**
     * For each detail, the database is checked by numeric id; if absent a new record is filled
     * from the detail, otherwise the stored record is read back by title. A non-numeric id or size
     * throws NumberFormatException from parseInt or parseLong.
     */
    private void initDownloadInfo() {
        list = new ArrayList<DownLoadInfo>();
        for (int i = 0; i < studyDetails.size(); i++) {
            DownLoadInfo downLoadInfo = new DownLoadInfo();
            if (!DBUtils.isAudioInDB(context, mSchApp.mUser.userId, Integer.parseInt(studyDetails.get(i).id))) {
                downLoadInfo.setUrl(studyDetails.get(i).downurl);
                downLoadInfo.setId(studyDetails.get(i).id);
                downLoadInfo.setName(studyDetails.get(i).title);
                downLoadInfo.progress = 0;
                downLoadInfo.setSize(Long.parseLong(studyDetails.get(i).size));
                // -1 marks an item that has not been downloaded yet.
                downLoadInfo.status = -1;

                // 删除残留的下载文件
                String path = FileUtils.AUDIO + downLoadInfo.getId() + "/" + downLoadInfo.name ;
                // For example, id 7 and name a.pdf give FileUtils.AUDIO + "7/a.pdf".
                if (FileUtils.isExists(path))
                    FileUtils.deleteFile(path);
            } else {
                downLoadInfo = DBUtils.getAudioInDB(context, mSchApp.mUser.userId,
                        studyDetails.get(i).title);
            }
            // Keeps list index equal to studyDetails index, which the callbacks rely on through
            // position.
            list.add(downLoadInfo);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position serves as the id, so ids change when the list is replaced.
        return position;
    }

    /**
     * convertView is ignored, so every call inflates a new row, creates new listeners and
     * re-registers this item's callback.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownLoadInfo info = list.get(position);

        // Each tag is the item id plus a suffix per widget, so id 12 gives "12@1" for the progress
        // label and "12@5" for the pause button; the callback finds widgets by these strings.
        final String pTag = info.id + "@1";
        final String downlTag = info.id + "@3";
        final String continueTag = info.id + "@4";
        final String pauseTag = info.id + "@5";
        final String openTag = info.id + "@6";
        final String layTag = info.id + "@7";

        holder = new ViewHolder();
        View view = inflater.inflate(R.layout.studydetail_list_item, null);
        holder.studyDetailIcon = (ImageView) view.findViewById(R.id.studyDetail_icon);
        holder.studyDetailTitle = (TextView) view.findViewById(R.id.studyDetail_title);
        holder.studyDetailProgress = (TextView) view.findViewById(R.id.download_progress);
        holder.pauseStudyDetail = (Button) view.findViewById(R.id.studyDetail_pause_bt);
        holder.continueStudyDetail = (Button) view.findViewById(R.id.studyDetail_continue_bt);
        holder.downStudyDetail = (Button) view.findViewById(R.id.studyDetail_download_bt);
        holder.completeStudyDetail = (Button) view.findViewById(R.id.studyDetail_complete_bt);
        holder.studyLay = (RelativeLayout) view.findViewById(R.id.study_lay);

        view.setTag(holder);

        holder.studyDetailProgress.setTag(pTag);
        holder.pauseStudyDetail.setTag(pauseTag);
        holder.continueStudyDetail.setTag(continueTag);
        holder.downStudyDetail.setTag(downlTag);
        holder.completeStudyDetail.setTag(openTag);
        holder.studyLay.setTag(layTag);

        // row layout of this item, kept for the download callback
        final View convertV = holder.studyLay;

        // The icon is picked by file extension; other extensions keep the layout's default
        // background.
        if (info.getName().toLowerCase().endsWith(".pdf")) {
            holder.studyDetailIcon.setBackgroundResource(R.drawable.pdf);
        } else if (info.getName().toLowerCase().endsWith(".flv")) {
            holder.studyDetailIcon.setBackgroundResource(R.drawable.flv);
        }

        holder.studyDetailTitle.setText(info.name);

        final View.OnClickListener onOpenclicklis = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Picks a viewer by extension: pdf, flv, mp3 and mp4 each start an ACTION_VIEW
                // intent with a matching MIME type, and other extensions do nothing. Only the pdf
                // intent adds FLAG_ACTIVITY_NEW_TASK.
                String path = FileUtils.AUDIO + info.name;
                if (info.getName().toLowerCase().endsWith(".pdf")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri;
                    File file = new File(path);
                    uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/pdf");
                    context.startActivity(intent);

                } else if (info.getName().toLowerCase().endsWith(".flv")) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(path));
                    it.setDataAndType(uri, "video/flv");
                    context.startActivity(it);
                } else if (info.getName().toLowerCase().endsWith(".mp3")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("file://" + path);
                    i.setDataAndType(uri, "audio/*");
                    context.startActivity(i);
                } else if (info.getName().toLowerCase().endsWith(".mp4")) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(path));
                    it.setDataAndType(uri, "video/mp4");
                    context.startActivity(it);
                }
            }
        };

        // Receives status updates from the download manager for this item and keeps the visible
        // row, the database record and list in step.
        final DownloadListener listener = new DownloadListener() {

            @Override
            public void onResponse(RespObject object) {
                // Looked up in sutdylist rather than taken from this call's row, since rows are
                // rebuilt on every getView and the one on screen may be newer.
                TextView percent = (TextView) sutdylist.findViewWithTag(pTag);
                Button pause = (Button) sutdylist.findViewWithTag(pauseTag);
                Button continues = (Button) sutdylist.findViewWithTag(continueTag);
                Button down = (Button) sutdylist.findViewWithTag(downlTag);
                Button complete = (Button) sutdylist.findViewWithTag(openTag);

                // The pause button stands in for the whole row. When no row for this id is on
                // screen, only the database record and the list entry follow the status.
                if (pause != null) {
                    switch (object.status) {
                        case -1:
                            pause.setVisibility(View.INVISIBLE);
                            continues.setVisibility(View.INVISIBLE);
                            down.setVisibility(View.VISIBLE);
                            complete.setVisibility(View.INVISIBLE);

                            percent.setVisibility(View.GONE);

                            break;
                        case 1:
                            pause.setVisibility(View.VISIBLE);
                            continues.setVisibility(View.INVISIBLE);
                            down.setVisibility(View.INVISIBLE);
                            complete.setVisibility(View.INVISIBLE);

                            percent.setVisibility(View.VISIBLE);
                            percent.setText(object.progress + "%");

                            break;
                        // A deletion removes the database record and shows a toast but changes
                        // neither the row's widgets nor the status in list.
                        case 2:
                            DBUtils.deleteAudio(context, mSchApp.mUser.userId, info.name);
                            Toast.makeText(context, info.name + "下载已删除!", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            pause.setVisibility(View.INVISIBLE);
                            continues.setVisibility(View.VISIBLE);
                            down.setVisibility(View.INVISIBLE);
                            complete.setVisibility(View.INVISIBLE);

                            percent.setVisibility(View.VISIBLE);
                            percent.setText(object.progress + "%");

                            // Progress, downloaded bytes and total size are saved so the paused
                            // state survives reloading through initDownloadInfo.
                            DBUtils.updateAudio(context, mSchApp.mUser.userId, info.name, 3,
                                    object.progress, object.getDownbytes(),
                                    object.getTotalsize());

                            // notifyDataSetChanged rebuilds the rows, so list must hold the new
                            // status first.
                            list.get(position).status = 3;
                            notifyDataSetChanged();

                            break;
                        case 4:
                            pause.setVisibility(View.INVISIBLE);
                            continues.setVisibility(View.VISIBLE);
                            down.setVisibility(View.INVISIBLE);
                            complete.setVisibility(View.INVISIBLE);

                            percent.setVisibility(View.VISIBLE);
                            // The percentage here comes from dlm.getProgress, not from
                            // object.progress.
                            percent.setText(mSchApp.dlm.getProgress(info.id) + "%" + " 失败");

                            DBUtils.updateAudio(context, mSchApp.mUser.userId, info.name, 4,
                                    object.progress, object.getDownbytes(),
                                    object.getTotalsize());

                            Toast.makeText(context, info.name + "下载失败!",
                                    Toast.LENGTH_SHORT).show();

                            list.get(position).status = 4;
                            notifyDataSetChanged();
                            break;
                        case 5:
                            pause.setVisibility(View.INVISIBLE);
                            continues.setVisibility(View.INVISIBLE);
                            down.setVisibility(View.INVISIBLE);
                            complete.setVisibility(View.VISIBLE);

                            percent.setVisibility(View.GONE);

                            DBUtils.updateAudio(context, mSchApp.mUser.userId, info.name, 5,
                                    object.progress, object.getDownbytes(),
                                    object.getTotalsize());

                            Toast.makeText(context, info.name + "下载已完成!",
                                    Toast.LENGTH_SHORT).show();

                            list.get(position).status = 5;
                            // convertV is the row layout from the getView call that created this
                            // listener; the following notifyDataSetChanged rebuilds the row, where
                            // status 5 also attaches the open handler.
                            convertV.setOnClickListener(onOpenclicklis);
                            notifyDataSetChanged();
                            break;
                    }
                } else if (object.status == 2) {
                    DBUtils.deleteAudio(context, mSchApp.mUser.userId, info.name);
                } else if (object.status >= 3 && object.status <= 5) {
                    DBUtils.updateAudio(context, mSchApp.mUser.userId, info.name, object.status,
                            object.progress, object.getDownbytes(), object.getTotalsize());
                    list.get(position).status = object.status;
                }
            }
        };

        // Without Wi-Fi a confirmation dialog is shown first; confirming runs the same steps as
        // the Wi-Fi path and cancelling only dismisses it.
        final View.OnClickListener downListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!CommonUtils.isWifiActive(context)) {
                    final AlertDialog alertDialog = new AlertDialog(context);
                    alertDialog.show();
                    alertDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            info.status = 1;
                            // The task is queued with this listener, then resetCallback binds the
                            // same listener to the id, and insertAudio records the item with its
                            // position.
                            mSchApp.dlm.addTask(info, listener);
                            mSchApp.resetCallback(info.id, listener);

                            DBUtils.insertAudio(context, info, mSchApp.mUser.userId, position);
                            list.get(position).status = 1;
                            notifyDataSetChanged();
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } else {
                    // The status is set on info, the same object held in list, before addTask
                    // receives it.
                    info.status = 1;
                    mSchApp.dlm.addTask(info, listener);
                    mSchApp.resetCallback(info.id, listener);

                    DBUtils.insertAudio(context, info, mSchApp.mUser.userId, position);
                    list.get(position).status = 1;
                    notifyDataSetChanged();
                }

            }
        };

        // Resumes the task for this id with the same Wi-Fi confirmation as downListener, then
        // marks it downloading in list.
        final View.OnClickListener continueListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isWifiActive(context)) {
                    final AlertDialog alertDialog = new AlertDialog(context);
                    alertDialog.show();
                    alertDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mSchApp.dlm.resume(info.id, listener);

                            list.get(position).status = 1;
                            notifyDataSetChanged();
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } else {
                    mSchApp.dlm.resume(info.id, listener);

                    list.get(position).status = 1;
                    notifyDataSetChanged();
                }

            }
        };

        final View.OnClickListener pauseListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only list is set to 3 here; the database record is updated when the listener
                // reports status 3.
                mSchApp.dlm.pause(info.id);

                list.get(position).status = 3;
                notifyDataSetChanged();
            }
        };

        holder.downStudyDetail.setOnClickListener(downListener);
        holder.pauseStudyDetail.setOnClickListener(pauseListener);
        holder.continueStudyDetail.setOnClickListener(continueListener);
        holder.completeStudyDetail.setOnClickListener(onOpenclicklis);

        // The row click handler follows the status in list; for non-completed items the switch
        // below may replace it based on the download manager's status.
        if (info.status == -1) {
            holder.studyLay.setOnClickListener(downListener);
        }

        if (info.status == 1) {
            holder.studyLay.setOnClickListener(pauseListener);
        }

        if (info.status == 3) {
            holder.studyLay.setOnClickListener(continueListener);
        }

        if (info.status == 4) {
            holder.studyLay.setOnClickListener(continueListener);
        }

        // A completed status in list takes precedence over the download manager, so a finished
        // item always opens on click.
        if (info.status == 5) {
            holder.pauseStudyDetail.setVisibility(View.INVISIBLE);
            holder.continueStudyDetail.setVisibility(View.INVISIBLE);
            holder.downStudyDetail.setVisibility(View.INVISIBLE);
            holder.completeStudyDetail.setVisibility(View.VISIBLE);

            holder.studyDetailProgress.setVisibility(View.GONE);

            holder.studyLay.setOnClickListener(onOpenclicklis);
        } else {
            // Visibility comes from the manager's status for this id, not from list; any value
            // other than -1, 1, 3 and 4 leaves the inflated layout's defaults. Each case calls
            // resetCallback so the manager reports to the listener of the newest row.
            switch (mSchApp.dlm.getStatus(info.id)) {
                case -1:

                    holder.pauseStudyDetail.setVisibility(View.INVISIBLE);
                    holder.continueStudyDetail.setVisibility(View.INVISIBLE);
                    holder.downStudyDetail.setVisibility(View.VISIBLE);
                    holder.completeStudyDetail.setVisibility(View.INVISIBLE);
                    holder.studyDetailProgress.setVisibility(View.GONE);

                    // Cases 1 and 3 keep the row click handler chosen by the status checks above.
                    holder.studyLay.setOnClickListener(downListener);

                    mSchApp.resetCallback(info.id, listener);
                    break;
                case 1:

                    holder.pauseStudyDetail.setVisibility(View.VISIBLE);
                    holder.continueStudyDetail.setVisibility(View.INVISIBLE);
                    holder.downStudyDetail.setVisibility(View.INVISIBLE);
                    holder.completeStudyDetail.setVisibility(View.INVISIBLE);
                    holder.studyDetailProgress.setVisibility(View.VISIBLE);
                    holder.studyDetailProgress.setText(mSchApp.dlm.getProgress(info.id)
                            + "%");

                    mSchApp.resetCallback(info.id, listener);
                    break;
                case 3:
                    holder.pauseStudyDetail.setVisibility(View.INVISIBLE);
                    holder.continueStudyDetail.setVisibility(View.VISIBLE);
                    holder.downStudyDetail.setVisibility(View.INVISIBLE);
                    holder.completeStudyDetail.setVisibility(View.INVISIBLE);
                    holder.studyDetailProgress.setVisibility(View.VISIBLE);
                    holder.studyDetailProgress.setText(mSchApp.dlm.getProgress(info.id)
                            + "%");

                    mSchApp.resetCallback(info.id, listener);
                    break;
                case 4:

                    holder.pauseStudyDetail.setVisibility(View.INVISIBLE);
                    holder.continueStudyDetail.setVisibility(View.VISIBLE);
                    holder.downStudyDetail.setVisibility(View.INVISIBLE);
                    holder.completeStudyDetail.setVisibility(View.INVISIBLE);
                    holder.studyDetailProgress.setVisibility(View.VISIBLE);
                    holder.studyDetailProgress.setText(mSchApp.dlm.getProgress(info.id) + "%"
                            + " 失败");

                    // In the failed case the continue handler is set on the whole inflated view,
                    // not only on studyLay.
                    view.setOnClickListener(continueListener);

                    mSchApp.resetCallback(info.id, listener);
                    break;
            }
        }
        return view;
    }

    /**
     * Stored as the row tag; its fields are filled in getView and not read back from the tag in
     * this adapter.
     */
    public final class ViewHolder {
        ImageView studyDetailIcon;
        TextView studyDetailTitle;
        TextView studyDetailProgress;
        Button pauseStudyDetail;
        Button continueStudyDetail;
        Button downStudyDetail;
        Button completeStudyDetail;
        RelativeLayout studyLay;
    }

}

/*
 * Collects the pictures or videos in the shared DCIM folder and in Pictures or Movies, searching
 * subfolders, and shows each one with its name and size in a multi-choice list. Each tick is
 * checked at once against the size and count limits and is undone if it breaks one. The finish
 * button returns the ticked files, in list order, as Media paths, together with the state of the
 * original-quality checkbox.
 */
package com.valnerio.helpdesk.otherui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.media.entity.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册: picks pictures ("select_mode" 100) or videos (102) from the device's DCIM, Pictures and
 * Movies folders, at most "max_select_count" files of at most "max_select_size" bytes each. The
 * picks go back under "select_result" (Media list), with "original_check_result" for pictures.
 */
public class PickerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mLvFiles;
    private CheckBox mCbOriginal;
    /**
     * Filled once in onCreate; index i is row i of the list, which onItemClick and onClick rely
     * on.
     */
    private List<File> mFiles = new ArrayList<>();
    private String[] mEndings;
    private long mMaxSize;
    private int mMaxCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        boolean isVideo = getIntent().getIntExtra("select_mode", 100) == 102;
        // With no limits passed, any size is allowed and only one file may be picked.
        mMaxSize = getIntent().getLongExtra("max_select_size", Long.MAX_VALUE);
        mMaxCount = getIntent().getIntExtra("max_select_count", 1);
        initTitle(isVideo ? "选择视频" : "选择图片", "finish");
        setFinishClick(this);

        // The file endings that count as a picture or a video, taken from the app's resources.
        mEndings = getResources().getStringArray(isVideo ? R.array.ewei_fileEndingVideo : R.array.ewei_fileEndingImage);
        for (String dir : new String[]{Environment.DIRECTORY_DCIM,
                isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES}) {
            findFiles(Environment.getExternalStoragePublicDirectory(dir));
        }
        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            names.add(file.getName() + "  " + Utils.getFormatSize(file.length()));
        }

        mCbOriginal = (CheckBox) findViewById(R.id.cb_picker_original);
        mCbOriginal.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        mLvFiles = (ListView) findViewById(R.id.lv_picker_files);
        mLvFiles.setEmptyView(findViewById(R.id.tv_picker_empty));
        mLvFiles.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mLvFiles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        mLvFiles.setOnItemClickListener(this);
    }

    private void findFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that is missing or cannot be read, so that folder is
        // skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findFiles(file);
            } else if (FileUtil.checkEndsWithInStringArray(file.getName().toLowerCase(), mEndings)) {
                mFiles.add(file);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multiple-choice mode the row's checked state has already flipped when this runs, so
        // an untick needs no check.
        if (!mLvFiles.isItemChecked(position)) {
            return;
        }
        // The size limit is tested first. With a limit of 3, ticking a fourth file makes the count
        // 4, which is over 3, so the tick is undone.
        if (mFiles.get(position).length() > mMaxSize) {
            mLvFiles.setItemChecked(position, false);
            showToast("文件不能超过" + Utils.getFormatSize(mMaxSize));
        } else if (mLvFiles.getCheckedItemCount() > mMaxCount) {
            mLvFiles.setItemChecked(position, false);
            showToast("最多选择" + mMaxCount + "个文件");
        }
    }

    @Override
    public void onClick(View v) {
        ArrayList<Media> result = new ArrayList<>();
        for (int i = 0; i < mFiles.size(); i++) {
            if (mLvFiles.isItemChecked(i)) {
                result.add(new Media(mFiles.get(i).getAbsolutePath()));
            }
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("select_result", result);
        // Sent for videos too, even though the box is hidden there.
        intent.putExtra("original_check_result", mCbOriginal.isChecked());
        setResult(RESULT_OK, intent);
        finish();
    }
}

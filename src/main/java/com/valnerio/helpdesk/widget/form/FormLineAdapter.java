/*
 * Backs a ListView of form rows held in one list of BaseLineProperty subclasses. Callers load or
 * change rows with the add, append and remove methods, which redraw the list when they change it.
 * getView picks each row's widgets from its formType, and edits made in text fields and toggles
 * are written straight back into the row's content. checkPropertyInfo walks the rows in order,
 * marks the first one that is missing or fails its pattern, and shows a dialog for it. Focus is
 * kept as a flag on each row, so after a tap only one edit row holds it; clicks go to a set
 * callback, and long presses copy the content.
 */
package com.valnerio.helpdesk.widget.form;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.Tag;
import com.valnerio.helpdesk.entity.TicketProperty;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.PasteEditText;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.tag.TagListView;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Data is the row type, so getItem and the click callback hand rows back without a cast.
 */
public class FormLineAdapter<Data extends BaseLineProperty> extends BaseAdapter {

    /**
     * Created empty in the constructor and never reassigned; getList hands out this same list, so
     * changes made through it show only after notifyDataSetChanged.
     */
    private List<Data> lines;
    private Context context;
    /**
     * Created on first use by getComAlertDialog and then reused for every validation message.
     */
    private ComAlertDialog comAlertDialog;


    /**
     * Caches a row layout's child views; it is stored as the view's tag so a recycled row skips
     * the findViewById lookups.
     */
    static class ViewHolder {
        TextView itemTitle;
        TextView mTvItemContent;
        PasteEditText mEtIitemContent;
        ImageView mTvItemNext;
        ToggleButton mTbFieldCheck;
        RelativeLayout mRlFieldHead;
        RoundedImageView mRiHeadImg;
        LinearLayout mLLFieldTagContent;
        TagListView mTlvTags;
    }

    public FormLineAdapter(Context context) {
        this.context = context;
        lines = new ArrayList<>();
    }

    /**
     * Replaces all rows; a null or empty list leaves the current rows in place rather than
     * clearing them, so removeAll is the way to empty the form.
     */
    public void addList(List<Data> lineProperties) {
        if (lineProperties != null && lineProperties.size() > 0) {
            lines.clear();
            lines.addAll(lineProperties);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all rows with this single one; null is ignored.
     */
    public void addData(Data lineProperty) {
        if (lineProperty != null) {
            lines.clear();
            lines.add(lineProperty);
            notifyDataSetChanged();
        }
    }

    public void appendList(List<Data> lineProperties) {
        if (lineProperties != null && lineProperties.size() > 0) {
            if (lines == null) return;
            lines.addAll(lineProperties);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at index 0, ahead of the existing rows; appendDataToEnd adds at the end.
     */
    public void appendData(Data lineProperty) {
        if (lineProperty != null) {
            if (lines == null) return;
            lines.add(0, lineProperty);
            notifyDataSetChanged();
        }
    }
    public void appendDataToEnd(Data lineProperty) {
        if (lineProperty != null) {
            if (lines == null) return;
            lines.add(lineProperty);
            notifyDataSetChanged();
        }
    }

    /**
     * No range check here: addAll accepts 0 up to the size, where size means the end, and throws
     * IndexOutOfBoundsException outside that.
     */
    public void appendList(int position, List<Data> lineProperties) {
        if (lineProperties != null && lineProperties.size() > 0) {
            if (lines == null) return;
            lines.addAll(position, lineProperties);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the list version, position must be below the current size, so this cannot add at the
     * end; out-of-range positions are dropped. With 3 rows, positions 0 to 2 insert and 3 is
     * ignored.
     */
    public void appendData(int position, Data lineProperty) {
        if (lineProperty != null) {
            if (lines == null || position < 0 || position >= lines.size()) return;
            lines.add(position, lineProperty);
            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions are ignored.
     */
    public void removeData(int position) {
        if (lines == null || position < 0 || position >= lines.size()) return;
        lines.remove(position);
        notifyDataSetChanged();
    }

    public void removeAll() {
        if (lines != null) {
            lines.clear();
            notifyDataSetChanged();
        }
    }

    public List<Data> getList() {
        return lines;
    }

    /**
     * Swaps a row without notifyDataSetChanged, so the list shows it only after the next redraw;
     * an out-of-range position throws.
     */
    public void setData(int position, Data lineProperty){
        lines.set(position,lineProperty);
    }


    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Data getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ComAlertDialog getComAlertDialog() {
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(context);
        }
        return comAlertDialog;
    }

    /**
     * Returns false if any row fails, but only the first failing row is highlighted and reported.
     * A required row with empty content fails. Otherwise a row with both a pattern and content
     * must match the pattern, so an empty optional row passes even when it has a pattern. Example:
     * with rows A (required, empty) and B (content not matching its pattern), one message is shown
     * for A, A is marked and B is left unmarked.
     */
    public boolean checkPropertyInfo() {
        boolean flag = true;
        boolean isFirstShowMessage = false;

        for (Data line : lines) {
            if (isFirstShowMessage) {///当出现第一个错误时，后面的错误警告不出红色状态栏
                line.isRemind = false;
                continue;
            }

            if (line.required && TextUtils.isEmpty(line.content)) {//必填
                line.isRemind = true;
                showMessage(line);
                flag = false;
                isFirstShowMessage = true;
            }else if(!TextUtils.isEmpty(line.regexpForValidation)&&!TextUtils.isEmpty(line.content)&&!Utils.isValidity(line.content,line.regexpForValidation)){//验证是否符合校验规则
                line.isRemind = true;
                showMessageValidation(line);
                flag = false;
                isFirstShowMessage = true;
            }else {
                line.isRemind = false;
            }
        }

        // Redraws so each row's background picks up its new isRemind value.
        notifyDataSetChanged();

        return flag;
    }

    //显示弹出框
    private void showMessageValidation(BaseLineProperty property) {
        getComAlertDialog().onlyShowMessage("请填写有效的" + "\"" + property.name + "\"");
    }

    //显示弹出框
    private void showMessage(BaseLineProperty property) {
        // The verb in the prompt follows isTextInfo, so typed rows and picked rows get different
        // wording.
        getComAlertDialog().onlyShowMessage("请" + (property.isTextInfo ? "填写" : "选择") + "\"" + property.name + "\"");
    }

    /**
     * Receives the tapped row and its position for rows of every type except EDITTEXT.
     */
    public interface IReturnClickData<Data extends BaseLineProperty> {
        void onClickData(Data data,int position);
    }

    private IReturnClickData<Data> returnClickData;

    public void setReturnClickData(IReturnClickData<Data> returnClickData) {
        this.returnClickData = returnClickData;
    }


    //更新数据
    public void updataResult(String fieldKey, String name) {
        // Sets content on the first row whose non-empty fieldKey matches, clears its warning and
        // redraws. Later rows with the same key are left alone, and an unknown key changes
        // nothing.
        if (TextUtils.isEmpty(fieldKey))return;
        for (Data data:getList()){
            if (!TextUtils.isEmpty(data.fieldKey)
                    &&Utils.equals(data.fieldKey,fieldKey)){
                data.content=name;
                data.isRemind=false;
                notifyDataSetChanged();
                return;
            }
        }
    }
    //更新数据
    public void updataValue(String fieldKey, Object value) {
        // Same lookup as updataResult, but it writes value, the field TAGLIST rows read their list
        // from; the key is compared with String.equals rather than Utils.equals.
        if (TextUtils.isEmpty(fieldKey))return;
        for (Data data:getList()){
            if (!TextUtils.isEmpty(data.fieldKey)
                    &&data.fieldKey.equals(fieldKey)){
                data.value=value;
                data.isRemind=false;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Returns the first matching row's content, which may be null; a blank or unknown key gives an
     * empty string.
     */
    public String getContentForKey(String fieldKey) {
        if (TextUtils.isEmpty(fieldKey))return "";
        for (Data data:getList()){
            if (!TextUtils.isEmpty(data.fieldKey)
                    &&Utils.equals(data.fieldKey,fieldKey)){
                return data.content;
            }
        }
        return "";
    }

    /**
     * Binds one row: resets the optional widgets to GONE, shows the ones its formType needs, then
     * sets the background and listeners. Each branch must set or clear whatever it touches,
     * because a recycled view keeps the state of the row it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View item;
        // Inflating against the parent without attaching keeps the layout's own size parameters.
        if (convertView == null) {
            holder = new ViewHolder();
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_from_properties, parent, false);
            holder.itemTitle = (TextView) item.findViewById(R.id.tv_item_field_title);
            holder.mTvItemContent = (TextView) item.findViewById(R.id.tv_field_content);
            holder.mEtIitemContent = (PasteEditText) item.findViewById(R.id.et_field_content);
            holder.mTvItemNext = (ImageView) item.findViewById(R.id.iv_item_next);
            holder.mTbFieldCheck = (ToggleButton) item.findViewById(R.id.tb_field_check);
            holder.mRlFieldHead = (RelativeLayout) item.findViewById(R.id.rl_field_head);
            holder.mRiHeadImg = (RoundedImageView) item.findViewById(R.id.ri_field_head_img);
            holder.mLLFieldTagContent=(LinearLayout)item.findViewById(R.id.ll_field_tag_content);
            holder.mTlvTags=(TagListView)item.findViewById(R.id.tlv_field_tag);
            item.setTag(holder);
        } else {
            item = convertView;
            holder = (ViewHolder) item.getTag();
        }

        final BaseLineProperty line = lines.get(position);
        // A trailing star marks required rows.
        holder.itemTitle.setText(line.name + (line.required ? " *" : ""));
        // Hides every optional widget first, since a recycled view may still show another type's
        // widgets.
        holder.mEtIitemContent.setVisibility(View.GONE);
        holder.mTvItemContent.setVisibility(View.GONE);
        holder.mTvItemNext.setVisibility(View.GONE);
        holder.mTbFieldCheck.setVisibility(View.GONE);
        holder.mRlFieldHead.setVisibility(View.GONE);
        holder.mLLFieldTagContent.setVisibility(View.GONE);

        // Switches edit rows between EDITTEXT and EDITTEXT_INFO to follow editable, and stores the
        // change on the row. A non-editable EDITTEXT row becomes read-only text and turns back
        // into an edit box once editable is set again.
        if(!line.editable&&line.formType== FormType.EDITTEXT){
            line.formType=FormType.EDITTEXT_INFO;
        }
        if(line.editable&&line.formType== FormType.EDITTEXT_INFO){
            line.formType=FormType.EDITTEXT;
        }

        //默认的ListView布局设置
        switch (line.formType) {
            case TEXT:
            case CUSTOMFIELD:
                holder.mTvItemNext.setVisibility(View.VISIBLE);
                holder.mTvItemContent.setVisibility(View.VISIBLE);
                holder.mTvItemContent.setHint(line.notes);
                // For the ticket_sla_undone_time key, a marker in the content picks the colour and
                // is removed. '@' is checked before '#', so content holding both gets the
                // text_copyright colour with only '@' stripped. Content with no marker shows in
                // sla_text_green.
                if (line instanceof TicketProperty && Utils.equals(line.fieldKey, "ticket_sla_undone_time")){
                    if (!TextUtils.isEmpty(line.content)&&line.content.contains("@")){
                        holder.mTvItemContent.setText(line.content.replace("@", ""));
                        holder.mTvItemContent.setTextColor(context.getResources().getColor(R.color.text_copyright));
                    } else if (!TextUtils.isEmpty(line.content)&&line.content.contains("#")) {
                        holder.mTvItemContent.setText(line.content.replace("#", ""));
                        holder.mTvItemContent.setTextColor(context.getResources().getColor(R.color.sla_text_red));
                    }else {
                        holder.mTvItemContent.setText(line.content);
                        holder.mTvItemContent.setTextColor(context.getResources().getColor(R.color.sla_text_green));
                    }
                }else if (line instanceof TicketProperty && Utils.equals(line.fieldKey, "ticket_sla_done_time")){
                    if (!TextUtils.isEmpty(line.content)&&line.content.contains("#")){
                        holder.mTvItemContent.setText(line.content.replace("#",""));
                        holder.mTvItemContent.setTextColor(context.getResources().getColor(R.color.sla_text_red));
                    }else {
                        holder.mTvItemContent.setText(line.content);
                        holder.mTvItemContent.setTextColor(context.getResources().getColor(R.color.et_text_color));
                    }
                }else {
                    holder.mTvItemContent.setText(line.content);
                    holder.mTvItemContent.setTextColor(context.getResources().getColor(R.color.et_text_color));
                }
                // Only the ticket_sla row wraps; single-line is set both ways so no row inherits
                // the setting a recycled view carried.
                if (line instanceof TicketProperty && Utils.equals(line.fieldKey, "ticket_sla")){
                    holder.mTvItemContent.setSingleLine(false);
                }else {
                    holder.mTvItemContent.setSingleLine(true);
                }
                break;
            case EDITTEXT:
                holder.mEtIitemContent.setVisibility(View.VISIBLE);
                holder.mEtIitemContent.setEnabled(line.editable);
                // The watcher from this view's previous binding is kept in its tag and removed
                // before setText. Otherwise setText would write this row's text into the old row's
                // content, and the old watcher would go on editing that row.
                if(holder.mEtIitemContent.getTag() instanceof TextWatcher){
                    holder.mEtIitemContent.removeTextChangedListener((TextWatcher)holder.mEtIitemContent.getTag());
                }
                holder.mEtIitemContent.setHint(line.notes);
                holder.mEtIitemContent.setText(line.content);
                // line.focus decides which EditText holds focus after a redraw, because recycled
                // views do not keep focus with their rows; the cursor is placed at the end of the
                // text.
                if(line.focus){

                    if(!holder.mEtIitemContent.isFocused()){
                        holder.mEtIitemContent.requestFocus();
                    }
                    String text=line.content;
                    holder.mEtIitemContent.setSelection(TextUtils.isEmpty(text)?0:text.length());
                }else{
                    if(holder.mEtIitemContent.isFocused()){
                        holder.mEtIitemContent.clearFocus();
                    }
                }

                // On touch release, marks this row as the only focused one; returning false lets
                // the EditText handle the touch as usual.
                holder.mEtIitemContent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            // Read before check(position) overwrites it, so focus is requested
                            // only when this row was not already the focused one.
                            boolean wasCheck=line.focus;
                            check(position);
                            if(!wasCheck&&!holder.mEtIitemContent.isFocused()){
                                holder.mEtIitemContent.requestFocus();
                                holder.mEtIitemContent.onWindowFocusChanged(true);
                            }
                        }

                        return false;
                    }
                });



                // Created for each binding and tied to this row; an emptied box is stored as null
                // content.
                BaseTextWather textWatcher = new BaseTextWather() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        line.content = TextUtils.isEmpty(s) ? null : String.valueOf(s);
                    }
                };
                holder.mEtIitemContent.addTextChangedListener(textWatcher);
                // Saved so the next binding of this view can remove it.
                holder.mEtIitemContent.setTag(textWatcher);
                break;
            case EDITTEXT_INFO:
                // Shows the content as plain text with no arrow.
                holder.mTvItemNext.setVisibility(View.GONE);
                holder.mTvItemContent.setVisibility(View.VISIBLE);
                holder.mTvItemContent.setTextColor(context.getResources().getColor(R.color.et_text_color));
                holder.mTvItemContent.setSingleLine(true);
                holder.mTvItemContent.setText(line.content);
                holder.mTvItemContent.setHint(line.notes);
                break;
            case TOGGLEBUTTON:
                holder.mTbFieldCheck.setVisibility(View.VISIBLE);
                holder.mTbFieldCheck.setEnabled(line.editable);
                // Clears the listener before setChecked, so the listener left on a recycled view
                // does not write this row's state into another row.
                holder.mTbFieldCheck.setOnCheckedChangeListener(null);
                // Content holds the state as "true" or "false"; empty reads as off, and
                // Boolean.valueOf reads any other text as false.
                holder.mTbFieldCheck.setChecked(TextUtils.isEmpty(line.content)?false:Boolean.valueOf(line.content));
                holder.mTbFieldCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        line.content = String.valueOf(isChecked);
                    }
                });
                break;
            case PHOTO:
                holder.mRlFieldHead.setVisibility(View.VISIBLE);
                holder.mTvItemNext.setVisibility(View.VISIBLE);
                PicUtil.loadHeadPhoto(holder.mRiHeadImg,line.content);
                break;
            case TAGLIST:
                holder.mLLFieldTagContent.setVisibility(View.VISIBLE);
                holder.mTlvTags.clearTag();
                // value holds the tag list. Each entry that is an Engineer whose user has status 1
                // becomes a tag with that user's name and the engineer's id, and entries of other
                // types or with other statuses are skipped.
                if(line.value instanceof List){
                    List<Engineer> engineerList=(List<Engineer>)line.value;
                    if(!engineerList.isEmpty()){
                        for(Object o:engineerList){
                            if(o instanceof Engineer){
                                Engineer e=(Engineer)o;
                                if(e.user!=null&&Utils.equals(e.user.status,Integer.valueOf(1))){
                                    Tag tag=new Tag();
                                    tag.name =e.user!=null?e.user.name:"";
                                    tag.id=e.id;
                                    holder.mTlvTags.addTag(tag);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }


        // Disabled rows get the disabled colour and never the warning colour, even when isRemind
        // is set.
        if (!line.editable) {//不可编辑状态
            item.setBackgroundResource(R.color.disable);
            holder.mTvItemNext.setVisibility(View.GONE);

            if (holder.mEtIitemContent.getVisibility() == View.VISIBLE)
                holder.mEtIitemContent.setEnabled(false);
        } else {//可编辑元素
            if (line.isRemind) {//提示颜色
                item.setBackgroundResource(R.color.property_warning_bg);
            } else {//默认颜色
                item.setBackgroundResource(R.color.enable);
            }
        }
        // Edit rows take taps themselves and clear any earlier click listener; other rows report
        // clicks only when a callback is set. A recycled view keeps its previous click listener
        // when a non-edit row has no callback.
        if (!Utils.equals(line.formType, FormType.EDITTEXT)){
            if (returnClickData != null) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads lines.get(position) at click time, so it reports whatever row sits
                        // at that index when the click happens.
                        returnClickData.onClickData(lines.get(position), position);
                    }
                });
            }
        } else {
            item.setOnClickListener(null);
        }
        // Long press copies the content and offers a call when it looks like a phone number; rows
        // with no content clear the listener.
        if(!TextUtils.isEmpty(line.content)){
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    copy.setText(line.content);
                    ToastUtils.showToast("该消息已复制");
                    if (Utils.isMobileNO(line.content)||Utils.isTelephone(line.content)){
                        new CallDialog(context).setPhone(line.content).show();
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        } else {
            item.setOnLongClickListener(null);
        }

        return item;
    }


    /**
     * Gives empty before-change and on-change methods, so the watchers above need only implement
     * afterTextChanged.
     */
    private abstract class BaseTextWather implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Leaves exactly one row focused; it does not redraw itself, and the next getView pass moves
     * EditText focus to match.
     */
    private void check(int position){

        for(Data data:lines){
            data.focus=false;
        }
        lines.get(position).focus=true;
    }
}

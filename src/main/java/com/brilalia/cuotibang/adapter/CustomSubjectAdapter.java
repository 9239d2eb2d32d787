/*
 * Drives an editable list of subjects in which every subject row is followed by one extra row for
 * adding a new subject. Rows whose subject has an empty user id are shown read-only. Other rows
 * get edit, delete, move-up and move-down controls that change the shared list in place. Moves
 * also swap the subjects' sequence numbers so that sequence order keeps matching list order. After
 * most changes the adapter calls notifyDataSetChanged, which rebinds every row, so each click
 * listener picks up its row's current position again.
 */
package com.brilalia.cuotibang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.util.KeyBoardUtils;
import com.brilalia.cuotibang.util.T;
import com.brilalia.cuotibang.util.UserInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

    public class CustomSubjectAdapter extends RecyclerView.Adapter<CustomSubjectAdapter.MyViewHolder> {
    /**
     * Backing list, shared with the caller; adds, deletes and swaps below change it directly, so
     * the caller sees every change.
     */
    private List<SubjectInfo> mDatas;
    private Context mContext;
    /**
     * Supplies the current user's id, which is stamped on subjects created in the add row.
     */
    private UserInfo  userInfo;
    public CustomSubjectAdapter(Context context, List<SubjectInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
        userInfo=UserInfo.getUserInfo(mContext);
    }

    @Override
    public int getItemCount() {
        // One more than the data size, for the trailing add row at index mDatas.size(); for
        // example, 4 subjects give 5 rows.
        return mDatas.size()+1;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
       // Add-row branch: it hides the per-subject controls, shows only its own confirm button and
       // clears any text left from a recycled subject row.
       if (position==mDatas.size()) {//添加科目
           holder.ll_custom_subject_optioncontainer.setVisibility(View.GONE);
           holder.ll_custom_subject_confirmtainer.setVisibility(View.GONE);
           holder.ll_custom_subject_confirmtainer_last.setVisibility(View.VISIBLE);
           holder.et_custom_subject_subjectname.setEnabled(true);
           holder.et_custom_subject_subjectname.setText("");
           // A holder reused from a subject row keeps that row's focus listener, which would
           // disable this field on focus loss.
           holder.et_custom_subject_subjectname.setOnFocusChangeListener(null);
           holder.tv_custom_subject_confirm_last.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   String subjectName=holder.et_custom_subject_subjectname.getText().toString();
                   // An empty name does nothing. A name that equals an existing one exactly
                   // (case-sensitive) shows a toast and stops.
                   if(!TextUtils.isEmpty(subjectName)){
                       for(int i=0;i<mDatas.size();i++){
                           if(mDatas.get(i).getName().equals(subjectName)){
                               T.show(mContext,"科目已经存在",Toast.LENGTH_SHORT);
                               return;
                           }
                       }
                       // A random UUID with its hyphens removed gives a 32-character hex id.
                       String id= UUID.randomUUID().toString().replace("-","").trim();
                       SubjectInfo subjectInfo=new SubjectInfo();
                       subjectInfo.setName(subjectName);
                       subjectInfo.setUserId("userId");
                       // Continues numbering from the current last subject; for example, if the
                       // last sequence is 7, the new subject gets 8.
                       subjectInfo.setSequence(mDatas.get(mDatas.size()-1).getSequence()+1);
                       subjectInfo.setSubjectId(id);
                       subjectInfo.setUserId(userInfo.userId);
                       long time=Calendar.getInstance().getTimeInMillis();
                       subjectInfo.setCreatedTime(time);
                       subjectInfo.setUpdatedTime(time);
                       mDatas.add(subjectInfo);
                       // A full refresh rebinds the old add row as the new subject and binds a
                       // fresh add row after it.
                       notifyDataSetChanged();
                       holder.et_custom_subject_subjectname.setText("");
                       KeyBoardUtils.closeKeybord(holder.et_custom_subject_subjectname,mContext);
                   }
               }
           });

       }else{
          //修改科目
           holder.et_custom_subject_subjectname.setEnabled(false);
           holder.ll_custom_subject_optioncontainer.setVisibility(View.VISIBLE);
           holder.ll_custom_subject_confirmtainer.setVisibility(View.VISIBLE);
           holder.ll_custom_subject_confirmtainer_last.setVisibility(View.GONE);
           final SubjectInfo subjectInfo=mDatas.get(position);
           String userId=subjectInfo.getUserId();
           holder.et_custom_subject_subjectname.setText(subjectInfo.getName());
           // Subjects with no user id are built-in defaults and show no edit, delete or move
           // controls.
           if(TextUtils.isEmpty(userId)){//默认科目
               holder.et_custom_subject_subjectname.setEnabled(false);
               holder.ll_custom_subject_confirmtainer_last.setVisibility(View.GONE);
               holder.ll_custom_subject_optioncontainer.setVisibility(View.GONE);
               holder.ll_custom_subject_confirmtainer.setVisibility(View.GONE);
           }else{
               // The confirm container shows only in edit mode, which the edit icon starts.
               holder.ll_custom_subject_optioncontainer.setVisibility(View.VISIBLE);
               holder.ll_custom_subject_confirmtainer.setVisibility(View.GONE);

               final SubjectInfo lastSubjectInfo=mDatas.get(position-1);
               if(position>0) {
                   // The up arrow is hidden when the row above is a built-in default, so a custom
                   // subject cannot move above the defaults.
                   if(TextUtils.isEmpty(lastSubjectInfo.getUserId())) {//默认科目
                       holder.iv_custom_subject_up.setVisibility(View.GONE);
                   }else{//自定义科目
                       holder.iv_custom_subject_up.setVisibility(View.VISIBLE);
                   }
               }
               // The last subject has no row below it to swap with, so its down arrow is hidden.
               if(position==mDatas.size()-1){//最后一个自定义科目
                   holder.iv_custom_subject_down.setVisibility(View.GONE);
               }else{//还有下一个自定义科目
                   holder.iv_custom_subject_down.setVisibility(View.VISIBLE);
               }
               holder.tv_custom_subject_confirm.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                           // Saves whatever text is in the field, with no empty-name or duplicate
                           // check, and then returns the row to its options view.
                           subjectInfo.setName(holder.et_custom_subject_subjectname.getText().toString());
                           holder.ll_custom_subject_optioncontainer.setVisibility(View.VISIBLE);
                           holder.ll_custom_subject_confirmtainer.setVisibility(View.GONE);
                           holder.et_custom_subject_subjectname.setEnabled(false);
                           notifyItemChanged(position);
                   }
               });
               // Gaining focus puts the cursor after the existing text. Losing focus leaves edit
               // mode without writing the text back to the subject, so a later rebind shows the
               // old name again.
               holder.et_custom_subject_subjectname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {//获得焦点
                            //若EditText已有值,焦点定位到末尾
                            EditText et = (EditText) v;
                            et.setSelection(et.getText().length());
                        }else{
                            holder.ll_custom_subject_optioncontainer.setVisibility(View.VISIBLE);
                            holder.ll_custom_subject_confirmtainer.setVisibility(View.GONE);
                            holder.et_custom_subject_subjectname.setEnabled(false);
                        }
                    }
                });
               // 修改科目
               holder.iv_custom_subject_edit.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Swaps the option icons for the confirm container and focuses the field so
                       // that typing can start at once.
                       holder.ll_custom_subject_optioncontainer.setVisibility(View.GONE);
                       holder.ll_custom_subject_confirmtainer.setVisibility(View.VISIBLE);
                       holder.et_custom_subject_subjectname.setEnabled(true);
                       holder.et_custom_subject_subjectname.setFocusable(true);
                       // 显示光标
                       holder.et_custom_subject_subjectname.setFocusableInTouchMode(true);
                       // 获取焦点
                       holder.et_custom_subject_subjectname.requestFocus();
                   }
               });
               //删除科目
               holder.iv_custom_subject_delete.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       if(position>=mDatas.size()) {
                           mDatas.remove(position - 1);
                           notifyItemRemoved(position - 1);
                       }else {
                           // A full refresh is needed because every later row's position shifts
                           // down by one, and their listeners hold positions captured at bind
                           // time.
                           mDatas.remove(position);
                           notifyDataSetChanged();
                       }
                   }
               });
               //上移
               holder.iv_custom_subject_up.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Exchanges sequence values and list slots together. For example, a subject
                       // at index 3 with sequence 5 and the one above it at index 2 with sequence
                       // 4 end up as index 2 with sequence 4 and index 3 with sequence 5, so the
                       // sequence still rises with the index.
                       int temp=subjectInfo.getSequence();
                       subjectInfo.setSequence(lastSubjectInfo.getSequence());
                       lastSubjectInfo.setSequence(temp);
                       Collections.swap(mDatas,position,position-1);
                       notifyDataSetChanged();
                   }
               });
               //下移
               holder.iv_custom_subject_down.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // The mirror of the up move: the neighbour at position + 1 is swapped with
                       // this subject in both sequence and list order.
                       SubjectInfo nextSubjectInfo=mDatas.get(position + 1);

                       int temp=subjectInfo.getSequence();
                       subjectInfo.setSequence(nextSubjectInfo.getSequence());
                       nextSubjectInfo.setSequence(temp);
                       Collections.swap(mDatas,position,position+1);
                       notifyDataSetChanged();
                   }
               });
           }
       }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates the same layout; the add row and subject rows differ only by which
        // containers onBindViewHolder shows.
        return new MyViewHolder(LayoutInflater.from(
                mContext).inflate(R.layout.item_customsubject, parent,
                false));
    }

    /**
     * Caches each row's child views once so that binding does not repeat the findViewById lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        EditText et_custom_subject_subjectname;
        LinearLayout ll_custom_subject_optioncontainer;
        LinearLayout ll_custom_subject_confirmtainer;
        LinearLayout ll_custom_subject_confirmtainer_last;
        ImageView iv_custom_subject_edit;
        ImageView iv_custom_subject_delete;
        ImageView iv_custom_subject_up;
        ImageView iv_custom_subject_down;
        TextView tv_custom_subject_confirm;
        TextView tv_custom_subject_confirm_last;
        public MyViewHolder(View root) {
            super(root);
            et_custom_subject_subjectname = (EditText) root.findViewById(R.id.et_custom_subject_subjectname);
            ll_custom_subject_optioncontainer=(LinearLayout)root.findViewById(R.id.ll_custom_subject_optioncontainer);
            ll_custom_subject_confirmtainer=(LinearLayout)root.findViewById(R.id.ll_custom_subject_confirmtainer);
            ll_custom_subject_confirmtainer_last=(LinearLayout)root.findViewById(R.id.ll_custom_subject_confirmtainer_last);
            iv_custom_subject_edit=(ImageView)root.findViewById(R.id.iv_custom_subject_edit);
            iv_custom_subject_delete=(ImageView)root.findViewById(R.id.iv_custom_subject_delete);
            iv_custom_subject_up=(ImageView)root.findViewById(R.id.iv_custom_subject_up);
            iv_custom_subject_down=(ImageView)root.findViewById(R.id.iv_custom_subject_down);
            tv_custom_subject_confirm=(TextView)root.findViewById(R.id.tv_custom_subject_confirm);
            tv_custom_subject_confirm_last=(TextView)root.findViewById(R.id.tv_custom_subject_confirm_last);
        }
    }
}

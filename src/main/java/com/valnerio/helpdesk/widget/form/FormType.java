package com.valnerio.helpdesk.widget.form;

/**
 * Display kinds for a form row; FormLineAdapter switches EDITTEXT and EDITTEXT_INFO according to
 * each row's editable flag.
 */
public enum FormType {
    //默认的点击之后能跳到界面的类型
    TEXT,
    //能够编辑的类型
    EDITTEXT,
    //用户自定义类型，点击后可以编辑的类型，由Helpdesk自定义的类型，
    // 一般会对应有一个正则用来验证属性是否正确。
    CUSTOMFIELD,
    //点击按钮能编辑的类型
    TOGGLEBUTTON,
    //添加一个图片
    PHOTO,
    //添加一个标签
    TAGLIST,
    //信息类型 不可编辑
    EDITTEXT_INFO,
}

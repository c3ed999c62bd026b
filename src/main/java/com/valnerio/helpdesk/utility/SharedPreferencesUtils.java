/*
 * Wraps one named SharedPreferences file and stores single values, Java-serialized objects as
 * Base64 strings, and lists as Gson JSON. Every method reopens the file by name with
 * MODE_MULTI_PROCESS and writes synchronously with commit(), so a call returns only after its
 * write has finished. The list methods build on setParam and getParam and store JSON strings under
 * the given tag.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SharedPreferencesUtils {

    private static final String TAG = "SharedPreferencesUtils";
    /** 上下文 Context */
    private Context context;
    /** 存储文件名 */
    private String name;

    public SharedPreferencesUtils(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * 存储
     */
    public void setParam(String key, Object object) {
        // The runtime type of object selects the editor method. A null value, or one of any other
        // type, writes nothing, although commit() still runs.
        SharedPreferences sp = context
                .getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        editor.commit();
    }

    /**
     * 获取保存的数据
     */
    public Object getParam(String key, Object defaultObject) {
        // The default value's runtime type decides which getter is used, so the caller must pass a
        // default of the same type that was stored. A null default, or one of any other type,
        // returns null without reading.
        SharedPreferences sp = context
                .getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * 清除数据
     */
    public void remove(String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        // An empty or null key clears every entry in this file, not just one.
        if (TextUtils.isEmpty(key)) {
            editor.clear();
        } else {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * 保存对象
     */
    @SuppressWarnings("resource")
    public void setObject(String key, Object object) {
        // The object is written with ObjectOutputStream, so it must be Serializable. Otherwise
        // writeObject throws an IOException, which is only logged, and nothing is stored.
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            // 将对象放到OutputStream中
            oos.writeObject(object);
            // 将对象转换成byte数组，并将其进行base64编码
            String objectStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key, objectStr);
            edit.commit();
        } catch (IOException e) {
            LogUtils.i(TAG, e.toString());
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (oos != null) oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取保存对象
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> t) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        if (sp.contains(key)) {
            String objectStr = sp.getString(key, null);
            byte[] buffer = Base64.decode(objectStr, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                Object object;
                object = ois.readObject();
                return (T) object;
            } catch (StreamCorruptedException e) {
                LogUtils.i(TAG, e.toString());
            } catch (IOException e) {
                LogUtils.i(TAG, e.toString());
            } catch (ClassNotFoundException e) {
                LogUtils.i(TAG, e.toString());
            } finally {
                try {
                    bais.close();
                    if (ois != null){
                        ois.close();
                    }
                } catch (IOException e) {
                    LogUtils.i(TAG, e.toString());
                }
            }
        }
        return null;
    }

    /**
     * 将list保存到SharedPreferences
     */
    public <T> void setDataList(String tag, List<T> datalist) {
        // A null list returns early, which leaves any list already stored under the tag
        // unchanged.
        if (null == datalist) {
            return;
        }
        Gson gson = GsonUtils.getGsonUtils();
        // 转换成json数据，再保存
        String strJson = NBSGsonInstrumentation.toJson(gson, datalist);
        setParam(tag, strJson);
    }

    /**
     * 获取SharedPreferences保存数据
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getDataList(String tag, Class<T> t) {
        List<T> datalist = new ArrayList<T>();
        // The empty-string default means a missing tag is caught by the empty check before the
        // JSON parse step.
        String strJson = (String) getParam(tag, "");
        if (TextUtils.isEmpty(strJson)) {
            return datalist;
        }
        Gson gson = GsonUtils.getGsonUtils();
        // The element class is passed in, because T is erased at run time.
        Type type = TypeToken.getParameterized(List.class, t).getType();
        datalist = (List<T>) NBSGsonInstrumentation.fromJson(gson, strJson, type);
        return datalist;
    }
}

/*
 * Describes a satisfaction questionnaire whose titles and default scores are prefilled, and lazily
 * turns the raw JSON text in firstQuestionOptions into option objects. getQuestionOptions parses
 * at most once and caches the result in questionOptions. When the JSON is empty, malformed or
 * yields null, it falls back to a fixed two-option solved/unsolved list.
 */
package com.valnerio.helpdesk.entity;

import android.text.TextUtils;

import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class EvaluateConfig implements Serializable {
    public String firstQuestionOptions;
    public String signSet;
    public int id;
    public boolean open;
    /**
     * Cache filled by getQuestionOptions; while it is non-null it is returned as is and the JSON
     * string is not reparsed, so later edits to firstQuestionOptions have no effect.
     */
    public List<EvaluateOptions> questionOptions;
    public String title = "满意度调查问卷";                     // 标题
    public String firstQuestionTitle = "你的问题是否已得到解决？";       // 第一个选择题的标题
    public String secondQuestionTitle = "您对我们的服务是否满意？";      // 第二个评分项的标题
    public String description = "你对我们的服务有什么建议？"; //开放式问题
    public String content = "请留下你的意见和建议";   // 开放式问题内容
    /**
     * Default scores are kept as strings, matching the string score fields in Evaluate.
     */
    public String loyaltyQuestionDefaultScore = "5";
    public String loyaltyQuestionTitle = "您是否会继续使用我们的产品和服务?";
    public boolean loyaltyQuestionOpen;
    public String recommendQuestionDefaultScore = "5";
    public String recommendQuestionTitle = "你是否向朋友推荐我们？";
    public boolean recommendQuestionOpen;
    public String secondQuestionDefaultScore = "5";

    public List<EvaluateOptions> getQuestionOptions() {
        if(!TextUtils.isEmpty(firstQuestionOptions) && questionOptions == null) {
            TypeToken<List<EvaluateOptions>> optionsToken = new TypeToken<List<EvaluateOptions>>() {
            };
            try {
                Gson gson = GsonUtils.getGsonUtils();
                Type optionsType = optionsToken.getType();
                // A Gson instance is parsed through the instrumentation wrapper; the JSON must be
                // an array of objects shaped like EvaluateOptions.
                questionOptions = (List) (!(gson instanceof Gson) ? gson.fromJson(firstQuestionOptions, optionsType)
                        : NBSGsonInstrumentation.fromJson((Gson) gson, firstQuestionOptions, optionsType));
            } catch (JsonSyntaxException e) {
                // Malformed JSON is only logged; questionOptions stays null and the defaults below
                // take over.
                LogUtils.i("EvaluateConfig", e.toString());
            }
        }
        // Also reached when the JSON text is the literal null, since Gson then returns null.
        if (questionOptions == null) {
            questionOptions = new ArrayList<>();
            // Example: with firstQuestionOptions empty, the result is two options with values
            // "true" and "false", and only the second has defaultValue "false".
            questionOptions.add(new EvaluateOptions("true", "已解决", ""));      // 默认值
            questionOptions.add(new EvaluateOptions("false", "未解决", "false"));

        }
        return questionOptions;
    }
}

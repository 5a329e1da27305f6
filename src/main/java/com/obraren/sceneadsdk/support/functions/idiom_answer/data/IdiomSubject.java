/*
 * One quiz subject: its id, the idioms that share a gap, and the candidate characters.
 */
package com.obraren.sceneadsdk.support.functions.idiom_answer.data;

import java.util.List;

import lombok.Data;

/**
 * 成语题目: 几个成语缺同一个字 (以 "_" 表示), 从候选字中选出它
 */
@Data
public class IdiomSubject {
    private int idiomSubjectId;
    private List<String> idioms;
    private List<String> options;
}

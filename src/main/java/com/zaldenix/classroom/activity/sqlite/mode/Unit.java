package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 单元（unit表）；单元列表用 UseUnit 承载
 */
public class Unit {
}

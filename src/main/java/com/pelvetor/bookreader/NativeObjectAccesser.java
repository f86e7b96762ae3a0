package com.pelvetor.bookreader;

// CBook 原生对象的标记接口
public interface NativeObjectAccesser {
}

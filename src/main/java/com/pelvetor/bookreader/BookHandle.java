package com.pelvetor.bookreader;

/**
 * @ClassName: BookHandle
 * @Description: cBook基类通信接口
 * 
 */
public interface BookHandle
{

}

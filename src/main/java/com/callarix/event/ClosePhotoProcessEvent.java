package com.callarix.event;

/**
 * 关闭选图、裁剪、编辑图片的各个页面(发布完成后)
 */
public class ClosePhotoProcessEvent {
}

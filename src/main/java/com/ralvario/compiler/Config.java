package com.ralvario.compiler;

/**
 * @Description : 编译时生成文件时需要的配置信息
 */
public class Config {

    //注解处理器专用的包名
    public static final String ROUTER_MANAGER_PKN = "com.ralvario.routermanager.helper";

    //注解处理器类统一后缀
    public static final String ROUTER_MANAGER_CLASS_NAME_SUFFIX = "$RouterAnnotation";

    //注解处理器类 方法名
    public static final String ROUTER_MANAGER_METHOD_NAME = "registerRouter";
}

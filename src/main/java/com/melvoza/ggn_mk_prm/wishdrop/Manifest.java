/*
 * Holds the app's custom messaging permission name as a compile-time string constant.
 */
package com.melvoza.ggn_mk_prm.wishdrop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.melvoza.ggn_mk_prm.wishdrop.permission.C2D_MESSAGE";
    }
}

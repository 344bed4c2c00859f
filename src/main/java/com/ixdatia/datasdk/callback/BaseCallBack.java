package com.ixdatia.datasdk.callback;

import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Callback;

public abstract class BaseCallBack<T> implements Callback<BaseModel<T>> {
}

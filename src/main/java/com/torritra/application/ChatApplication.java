package com.torritra.application;
public class ChatApplication extends android.app.Application {}

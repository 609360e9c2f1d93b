package com.torritra.callbacks;

public interface MediaPickListener {
}

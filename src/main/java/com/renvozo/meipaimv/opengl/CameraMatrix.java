package com.renvozo.meipaimv.opengl;

public class CameraMatrix {
}

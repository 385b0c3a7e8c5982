/*
 * Plain stand-in for the app's native sky engine library "skychart" (not the engine; see
 * skychart.h). This file: the image readers and solver - GUILib, FITSReader and PlateSolveJNI
 * (all static, package com.norvelin.skysafari). No image is read or solved: the readers and the
 * solver answer null, which their callers take as "could not read" / "no solution".
 */
#include "skychart.h"

/* ==== GUILib ================================================================================ */
#define JNI_CLASS Java_com_norvelin_skysafari_GUILib_

NONE(jobject, readTiffFile, jstring path)
ZERO(jint, bitmapToGImageToGLTexture, jobject pixels, jint width, jint height)

/* ==== FITSReader ============================================================================ */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_FITSReader_

NONE(jobject, readFITSMetadata, jstring filePath)
NONE(jbyteArray, readFITSImage, jstring filePath, jint stretchPreset)
ZERO(jboolean, hasCompleteWCS, jstring filePath)

/* ==== PlateSolveJNI ========================================================================= */
#undef JNI_CLASS
#define JNI_CLASS Java_com_norvelin_skysafari_PlateSolveJNI_

NONE(jdoubleArray, solveImageBuffer, jintArray pixels, jint width, jint height, jdouble raHintDeg,
     jdouble decHintDeg, jdouble pixelScale, jstring datDir, jstring netDir, jobjectArray starList,
     jobject callback)
ZERO(jboolean, cancelSolve, jstring outputPrefix, jstring tmpDir)

/*
 * Stand-in for libdrawingEngine, the native CAD engine and renderer, which is not rebuilt here.
 * It reads a plain text drawing, one record a line (see README), keeps the view as numbers and
 * draws nothing. It implements the natives that OdaSdkManager (reader) and DrawingReader declare.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/tencent/mtt/oda/reader/export/"
#define SDK_FN(name) JNICALL Java_com_tencent_mtt_oda_reader_export_OdaSdkManager_##name
#define DR(name) JNICALL Java_com_tencent_mtt_oda_reader_export_DrawingReader_##name
/* A released reader has handle 0: each native then returns false, 0 or null. */
#define READER(h) Reader *r = (Reader *) (intptr_t) (h); if (!r) return 0
#define NAME 256

static const char FLAGS[] = "FOPHU"; /* frozen, off, plottable, hidden, in use: bits 0 to 4 */

typedef struct {
  char kind; /* 'L' layer (a name), 'Y' layout (a name, b layoutName), 'U' unsupported (a app, b class) */
  char a[NAME], b[NAME];
  int colour, flags;
} Rec;

typedef struct {
  char *password, *path, *filePassword; /* path: the open drawing, NULL when none is open */
  int openFlags, n, layerIt, layoutIt;
  Rec *recs;
  char current[NAME];
  int renderer, w, h, viewType, renderMode, editMode;
  float panX, panY, zoom, rotX, rotY, rotZ;
} Reader;

static char *copyString(JNIEnv *env, jstring s) {
  if (!s) return NULL;
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  char *copy = strdup(c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return copy;
}

static void callStatic(JNIEnv *env, const char *cls, const char *name, const char *sig, ...) {
  if ((*env)->ExceptionCheck(env)) return;
  jclass c = (*env)->FindClass(env, cls);
  va_list args;
  va_start(args, sig);
  (*env)->CallStaticVoidMethodV(env, c, (*env)->GetStaticMethodID(env, c, name, sig), args);
  va_end(args);
}

static void logJava(JNIEnv *env, int level, const char *fmt, ...) {
  char msg[1024];
  va_list args;
  va_start(args, fmt);
  vsnprintf(msg, sizeof msg, fmt, args);
  va_end(args);
  callStatic(env, PKG "OdaSdkManager", "logForNative", "(ILjava/lang/String;Ljava/lang/String;)V",
      level, (*env)->NewStringUTF(env, "drawingEngine"), (*env)->NewStringUTF(env, msg));
}

static void info(JNIEnv *env, int what, jobject obj) {
  callStatic(env, PKG "OdaSdkManager", "onInfoForNative", "(ILjava/lang/Object;)V", what, obj);
}

static jobject newObject(JNIEnv *env, const char *cls, const char *sig, ...) {
  jclass c = (*env)->FindClass(env, cls);
  va_list args;
  va_start(args, sig);
  jobject o = (*env)->NewObjectV(env, c, (*env)->GetMethodID(env, c, "<init>", sig), args);
  va_end(args);
  return o;
}

/* Frees the drawing and resets the view; the password set for the next open stays. */
static void clear(Reader *r) {
  char *password = r->password;
  free(r->path);
  free(r->filePassword);
  free(r->recs);
  memset(r, 0, sizeof *r);
  r->password = password;
  r->zoom = 1;
}

/* The next record of a kind from *it on, or NULL at the end. */
static Rec *next(Reader *r, int *it, char kind) {
  while (*it < r->n) {
    Rec *c = &r->recs[(*it)++];
    if (c->kind == kind) return c;
  }
  return NULL;
}

/* The first record of a kind named name, or of any name when name is NULL. */
static Rec *find(Reader *r, char kind, const char *name) {
  Rec *c;
  int it = 0;
  while ((c = next(r, &it, kind)) && name && strcmp(c->a, name)) {}
  return c;
}

static int writeDrawing(Reader *r, const char *path) {
  FILE *f = path ? fopen(path, "w") : NULL;
  if (!f) return 0;
  if (r->filePassword) fprintf(f, "password %s\n", r->filePassword);
  for (int i = 0; i < r->n; i++) {
    Rec *c = &r->recs[i];
    if (c->kind == 'L') {
      char flags[sizeof FLAGS] = "-";
      for (int j = 0, k = 0; FLAGS[j]; j++) {
        if (c->flags >> j & 1) { flags[k++] = FLAGS[j]; flags[k] = 0; }
      }
      fprintf(f, "layer %s %d %s\n", c->a, c->colour, flags);
    } else {
      fprintf(f, "%s %s %s\n", c->kind == 'Y' ? "layout" : "unsupported", c->a, c->b);
    }
  }
  if (r->current[0]) fprintf(f, "current %s\n", r->current);
  fprintf(f, "view %g %g %g %g %g %g %d %d\n", r->panX, r->panY, r->zoom, r->rotX, r->rotY, r->rotZ,
      r->viewType, r->renderMode);
  return fclose(f) == 0;
}

JNIEXPORT jboolean SDK_FN(nativeInitSdk)(JNIEnv *env, jclass cls, jstring params) {
  if (!params) return JNI_FALSE;
  char *p = copyString(env, params);
  logJava(env, 3, "initSdk %s", p);
  free(p);
  return JNI_TRUE;
}

JNIEXPORT void SDK_FN(markCurrentRenderThread)(JNIEnv *env, jclass cls) {
  jclass t = (*env)->FindClass(env, "java/lang/Thread");
  jobject thread = (*env)->CallStaticObjectMethod(env, t,
      (*env)->GetStaticMethodID(env, t, "currentThread", "()Ljava/lang/Thread;"));
  char *name = copyString(env, (*env)->CallObjectMethod(env, thread,
      (*env)->GetMethodID(env, t, "getName", "()Ljava/lang/String;")));
  logJava(env, 3, "render thread %s", name);
  free(name);
}

JNIEXPORT void SDK_FN(setRenderThreadFlag)(JNIEnv *env, jclass cls, jint flag) {
  logJava(env, 3, "render thread flag %d", flag);
}

JNIEXPORT jint SDK_FN(getGLESVersion)(JNIEnv *env, jclass cls) {
  return 2;
}

JNIEXPORT jlong DR(nativeCreateInstance)(JNIEnv *env, jclass cls, jobject container) {
  Reader *r = calloc(1, sizeof *r);
  clear(r);
  return (jlong) (intptr_t) r;
}

JNIEXPORT void DR(nativeRelease)(JNIEnv *env, jclass cls, jlong h) {
  Reader *r = (Reader *) (intptr_t) h;
  if (!r) return;
  clear(r);
  free(r->password);
  free(r);
}

JNIEXPORT void DR(nativeSetPassword)(JNIEnv *env, jclass cls, jlong h, jstring password) {
  Reader *r = (Reader *) (intptr_t) h;
  if (!r) return;
  free(r->password);
  r->password = copyString(env, password);
}

JNIEXPORT jint DR(nativeOpen)(JNIEnv *env, jclass cls, jlong h, jstring jpath, jint flags) {
  READER(h);
  clear(r);
  char *path = copyString(env, jpath), line[1024], kind[16];
  FILE *f = path ? fopen(path, "r") : NULL;
  if (!f) {
    free(path);
    info(env, -600, NULL); /* DrawingInfoMsg.ERROR_LOAD */
    return 10001;          /* OdaErrorCode.ERROR_CODE_10001 */
  }
  while (fgets(line, sizeof line, f)) {
    Rec rec = {0};
    char flagText[16];
    if (sscanf(line, "%15s", kind) != 1) continue;
    if (!strcmp(kind, "layer") && sscanf(line, "%*s %255s %d %15s", rec.a, &rec.colour, flagText) == 3) {
      rec.kind = 'L';
      for (char *c = flagText; *c; c++) {
        char *bit = strchr(FLAGS, *c);
        if (bit) rec.flags |= 1 << (bit - FLAGS);
      }
    } else if (!strcmp(kind, "layout") && sscanf(line, "%*s %255s %255s", rec.a, rec.b) == 2) {
      rec.kind = 'Y';
    } else if (!strcmp(kind, "unsupported") && sscanf(line, "%*s %255s %255s", rec.a, rec.b) == 2) {
      rec.kind = 'U';
    } else if (!strcmp(kind, "current")) {
      sscanf(line, "%*s %255s", r->current);
    } else if (!strcmp(kind, "password") && sscanf(line, "%*s %255s", rec.a) == 1) {
      free(r->filePassword);
      r->filePassword = strdup(rec.a);
    }
    if (rec.kind) {
      r->recs = realloc(r->recs, (r->n + 1) * sizeof rec);
      r->recs[r->n++] = rec;
    }
  }
  fclose(f);
  if (r->filePassword && (!r->password || strcmp(r->password, r->filePassword))) {
    free(path);
    clear(r);
    return 10002; /* OdaErrorCode.ERROR_CODE_10002 */
  }
  r->path = path;
  r->openFlags = flags;
  Rec *c;
  for (int it = 0; (c = next(r, &it, 'U'));) {
    jobject data = newObject(env, PKG "UnsupportedEntityData", "()V");
    jclass dataClass = (*env)->GetObjectClass(env, data);
    (*env)->SetObjectField(env, data, (*env)->GetFieldID(env, dataClass, "appName", "Ljava/lang/String;"),
        (*env)->NewStringUTF(env, c->a));
    (*env)->SetObjectField(env, data, (*env)->GetFieldID(env, dataClass, "className", "Ljava/lang/String;"),
        (*env)->NewStringUTF(env, c->b));
    info(env, -601, data); /* DrawingInfoMsg.UNSUPPORTED_ENTITIES */
  }
  jobject progress = newObject(env, "java/lang/Integer", "(I)V", 100);
  info(env, 100, progress); /* DrawingInfoMsg.PROGRESS */
  callStatic(env, PKG "DrawingReader", "notifyInfo", "(JILjava/lang/Object;)V", h, 100, progress);
  return 0;
}

JNIEXPORT jboolean DR(nativeStartLayerIterator)(JNIEnv *env, jclass cls, jlong h, jboolean reload) {
  READER(h);
  r->layerIt = 0;
  return r->path != NULL;
}

JNIEXPORT jobject DR(nativeNextLayer)(JNIEnv *env, jclass cls, jlong h) {
  READER(h);
  Rec *c = next(r, &r->layerIt, 'L');
  if (!c) return NULL;
  return newObject(env, PKG "Layer", "(Ljava/lang/String;IZZZZZ)V", (*env)->NewStringUTF(env, c->a),
      c->colour, c->flags & 1, c->flags >> 1 & 1, c->flags >> 2 & 1, c->flags >> 3 & 1, c->flags >> 4 & 1);
}

JNIEXPORT void DR(nativeEndLayerIterator)(JNIEnv *env, jclass cls, jlong h) {
  Reader *r = (Reader *) (intptr_t) h;
  if (r) r->layerIt = 0;
}

JNIEXPORT jboolean DR(nativeSetLayerOffStatus)(JNIEnv *env, jclass cls, jlong h, jstring name, jboolean off) {
  READER(h);
  char *n = copyString(env, name);
  Rec *c = n ? find(r, 'L', n) : NULL;
  free(n);
  if (!c) return JNI_FALSE;
  c->flags = off ? c->flags | 2 : c->flags & ~2;
  return JNI_TRUE;
}

JNIEXPORT jboolean DR(nativeStartLayoutIterator)(JNIEnv *env, jclass cls, jlong h) {
  READER(h);
  r->layoutIt = 0;
  return r->path != NULL;
}

JNIEXPORT jobject DR(nativeNextLayout)(JNIEnv *env, jclass cls, jlong h) {
  READER(h);
  Rec *c = next(r, &r->layoutIt, 'Y');
  if (!c) return NULL;
  return newObject(env, PKG "Layout", "(Ljava/lang/String;Ljava/lang/String;)V",
      (*env)->NewStringUTF(env, c->a), (*env)->NewStringUTF(env, c->b));
}

JNIEXPORT void DR(nativeEndLayoutIterator)(JNIEnv *env, jclass cls, jlong h) {
  Reader *r = (Reader *) (intptr_t) h;
  if (r) r->layoutIt = 0;
}

JNIEXPORT jstring DR(nativeGetCurrentLayoutName)(JNIEnv *env, jclass cls, jlong h) {
  READER(h);
  return (*env)->NewStringUTF(env, r->current);
}

JNIEXPORT jboolean DR(nativeSetCurrentLayout)(JNIEnv *env, jclass cls, jlong h, jstring name) {
  READER(h);
  char *n = copyString(env, name);
  Rec *c = n ? find(r, 'Y', n) : NULL;
  free(n);
  if (!c) return JNI_FALSE;
  strcpy(r->current, c->a);
  return JNI_TRUE;
}

JNIEXPORT jboolean DR(nativeHasUnsupportedEntities)(JNIEnv *env, jclass cls, jlong h) {
  READER(h);
  return find(r, 'U', NULL) != NULL;
}

JNIEXPORT jboolean DR(nativeCreateRenderer)(JNIEnv *env, jclass cls, jlong h, jint w, jint ht) {
  READER(h);
  if (!r->path || w <= 0 || ht <= 0) return JNI_FALSE;
  r->renderer = 1;
  r->w = w;
  r->h = ht;
  return JNI_TRUE;
}

JNIEXPORT jboolean DR(nativeOnViewSizeChange)(JNIEnv *env, jclass cls, jlong h, jint w, jint ht) {
  READER(h);
  if (!r->renderer) return JNI_FALSE;
  r->w = w;
  r->h = ht;
  return JNI_TRUE;
}

JNIEXPORT jboolean DR(nativeRenderFrame)(JNIEnv *env, jclass cls, jlong h) {
  READER(h);
  return r->renderer;
}

JNIEXPORT jboolean DR(nativeViewRegen)(JNIEnv *env, jclass cls, jlong h, jboolean isFinal) {
  READER(h);
  return r->renderer;
}

JNIEXPORT jboolean DR(nativeViewCanRotate)(JNIEnv *env, jclass cls, jlong h) {
  READER(h);
  return r->renderer;
}

JNIEXPORT jboolean DR(nativeViewTranslate)(JNIEnv *env, jclass cls, jlong h, jfloat dx, jfloat dy) {
  READER(h);
  if (!r->renderer) return JNI_FALSE;
  r->panX += dx;
  r->panY += dy;
  return JNI_TRUE;
}

JNIEXPORT jboolean DR(nativeViewScale)(JNIEnv *env, jclass cls, jlong h, jfloat scale) {
  READER(h);
  if (!r->renderer || scale <= 0) return JNI_FALSE;
  r->zoom *= scale;
  return JNI_TRUE;
}

JNIEXPORT jboolean DR(nativeViewRotate)(JNIEnv *env, jclass cls, jlong h, jfloat radian) {
  READER(h);
  if (!r->renderer) return JNI_FALSE;
  r->rotZ += radian;
  return JNI_TRUE;
}

/* Orbits about the screen axes: a horizontal drag turns about y, a vertical one about x. */
JNIEXPORT jboolean DR(nativeViewOrbit)(JNIEnv *env, jclass cls, jlong h, jfloat dx, jfloat dy) {
  READER(h);
  if (!r->renderer) return JNI_FALSE;
  r->rotX += dy;
  r->rotY += dx;
  return JNI_TRUE;
}

JNIEXPORT jboolean DR(nativeViewSetRenderMode)(JNIEnv *env, jclass cls, jlong h, jint mode) {
  READER(h);
  r->renderMode = mode;
  return JNI_TRUE;
}

JNIEXPORT jint DR(nativeViewGetRenderMode)(JNIEnv *env, jclass cls, jlong h) {
  READER(h);
  return r->renderMode;
}

JNIEXPORT jboolean DR(nativeSet3DViewType)(JNIEnv *env, jclass cls, jlong h, jint type) {
  READER(h);
  if (type < 0 || type > 10) return JNI_FALSE; /* DrawingReader._3D_VIEW_TYPE_* */
  r->viewType = type;
  return JNI_TRUE;
}

JNIEXPORT jboolean DR(nativeClickPoint)(JNIEnv *env, jclass cls, jlong h, jfloat x, jfloat y) {
  READER(h);
  return r->renderer && x >= 0 && y >= 0 && x < r->w && y < r->h;
}

JNIEXPORT jint DR(nativeExportToFile)(JNIEnv *env, jclass cls, jlong h, jstring jpath) {
  READER(h);
  char *path = copyString(env, jpath);
  int ok = writeDrawing(r, path);
  free(path);
  return ok ? 0 : 10003; /* OdaErrorCode.ERROR_CODE_10003 */
}

JNIEXPORT jboolean DR(nativeSaveContext)(JNIEnv *env, jclass cls, jlong h, jint flags) {
  READER(h);
  if (r->openFlags & 1) return JNI_FALSE; /* DrawingReader.OPEN_FLAG_DO_NOT_MODIFY */
  return writeDrawing(r, r->path);
}

JNIEXPORT jint DR(nativeSetEditMode)(JNIEnv *env, jclass cls, jlong h, jint mode) {
  READER(h);
  int before = r->editMode;
  r->editMode = mode;
  return before;
}

/*
 * libfabjni: the native side of FZSizeSelectActivity.calculateVolume.
 *
 * Reads an OBJ file and gives the model's size on x, y and z when it is scaled to one unit of
 * volume: each extent of the bounding box of its vertices divided by the cube root of the volume
 * its faces enclose (faces of three or more vertices, fanned into triangles; a closed mesh; units
 * of the file). A file that can't be read, or encloses no volume, gives 0, 0, 0.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { double x, y, z; } vec3;

/* Six times the signed volume of the tetrahedron (origin, a, b, c). */
static double signedVolume6(vec3 a, vec3 b, vec3 c)
{
    return a.x * (b.y * c.z - b.z * c.y) - a.y * (b.x * c.z - b.z * c.x) + a.z * (b.x * c.y - b.y * c.x);
}

/* The vertex index of one face token ("7", "7/1", "7//3", "-1"), from 0, or -1 when out of range. */
static long vertexIndex(const char *token, long count)
{
    long i = strtol(token, NULL, 10);
    if (i < 0)
        i = count + i;
    else
        i = i - 1;
    return (i >= 0 && i < count) ? i : -1;
}

static int measure(const char *path, float out[3])
{
    FILE *f = fopen(path, "r");
    if (!f)
        return 0;
    vec3 *v = NULL;
    long count = 0, capacity = 0;
    double min[3] = {HUGE_VAL, HUGE_VAL, HUGE_VAL}, max[3] = {-HUGE_VAL, -HUGE_VAL, -HUGE_VAL};
    double volume6 = 0;
    char line[4096];
    while (fgets(line, sizeof line, f)) {
        if (line[0] == 'v' && (line[1] == ' ' || line[1] == '\t')) {
            vec3 p;
            if (sscanf(line + 2, "%lf %lf %lf", &p.x, &p.y, &p.z) != 3)
                continue;
            if (count == capacity) {
                capacity = capacity ? capacity * 2 : 1024;
                v = realloc(v, capacity * sizeof(vec3));
            }
            v[count++] = p;
            double c[3] = {p.x, p.y, p.z};
            for (int k = 0; k < 3; k++) {
                if (c[k] < min[k]) min[k] = c[k];
                if (c[k] > max[k]) max[k] = c[k];
            }
        } else if (line[0] == 'f' && (line[1] == ' ' || line[1] == '\t')) {
            long first = -1, previous = -1;
            for (char *token = strtok(line + 2, " \t\r\n"); token; token = strtok(NULL, " \t\r\n")) {
                long i = vertexIndex(token, count);
                if (i < 0)
                    continue;
                if (first < 0)
                    first = i;
                else if (previous >= 0)
                    volume6 += signedVolume6(v[first], v[previous], v[i]);
                if (first != i)
                    previous = i;
            }
        }
    }
    fclose(f);
    free(v);
    double volume = fabs(volume6) / 6.0;
    if (count == 0 || volume <= 0)
        return 0;
    double unit = cbrt(volume);
    for (int k = 0; k < 3; k++)
        out[k] = (float) ((max[k] - min[k]) / unit);
    return 1;
}

JNIEXPORT jfloatArray JNICALL Java_com_bratero_shop_activities_FZSizeSelectActivity_calculateVolume(
    JNIEnv *env, jobject self, jstring objPath)
{
    float size[3] = {0, 0, 0};
    if (objPath) {
        const char *path = (*env)->GetStringUTFChars(env, objPath, NULL);
        measure(path, size);
        (*env)->ReleaseStringUTFChars(env, objPath, path);
    }
    jfloatArray result = (*env)->NewFloatArray(env, 3);
    (*env)->SetFloatArrayRegion(env, result, 0, 3, size);
    return result;
}

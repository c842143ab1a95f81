/*
 * Stand-in for librainbox, the native VPN core that LibrainboxNative loads through JNA. It routes
 * no traffic: it keeps what the app hands it (locale, directories, services, default interface)
 * and calls the app back through the PlatformInterface struct as a core does when it starts and
 * stops. Errors are malloc'd strings that the app frees with FreeString; NULL means success.
 */
#include <errno.h>
#include <fcntl.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct {
    int underNetworkExtension;
    int includeAllNetworks;
    int useProcFS;
    int usePlatformAutoDetectInterfaceControl;
    void (*writeLog)(const char *);
    int (*findConnectionOwner)(int, const char *, int, const char *, int);
    char *(*packageNameByUid)(int);
    int (*uidByPackageName)(const char *);
    int (*startInterfaceMonitor)(long long);
    int (*stopInterfaceMonitor)(long long);
    int (*autoDetectInterfaceControl)(int);
    void (*sendNotification)(const char *);
    char *(*readWifiState)(void);
    void (*clearDnsCache)(void);
    char *(*getInterfaces)(void);
} PlatformInterface;

#define MAX_SERVICES 16

typedef struct {
    long long handle;
    char *config;
    int tunFd;
    PlatformInterface *platform;
    int paused;
} Service;

static char locale[64] = "";
static char dirs[3][1024];
static int setupDone = 0;
static Service services[MAX_SERVICES];
static long long nextHandle = 1;
static char lastError[256] = "";
static char defaultInterface[64] = "";

static char *errorf(const char *format, ...) {
    char buffer[512];
    va_list args;
    va_start(args, format);
    vsnprintf(buffer, sizeof buffer, format, args);
    va_end(args);
    return strdup(buffer);
}

static Service *findService(long long handle) {
    for (int i = 0; i < MAX_SERVICES; i++) {
        if (handle != 0 && services[i].handle == handle) return &services[i];
    }
    return NULL;
}

static void logf_(Service *service, const char *format, ...) {
    char buffer[512];
    va_list args;
    if (service == NULL || service->platform == NULL || service->platform->writeLog == NULL) return;
    va_start(args, format);
    vsnprintf(buffer, sizeof buffer, format, args);
    va_end(args);
    service->platform->writeLog(buffer);
}

void SetLocale(const char *value) {
    snprintf(locale, sizeof locale, "%s", value ? value : "");
}

char *Setup(const char *basePath, const char *workingPath, const char *tempPath, int fixAndroidStack, int geoIPStore) {
    const char *paths[3] = {basePath, workingPath, tempPath};
    for (int i = 0; i < 3; i++) {
        if (paths[i] == NULL || access(paths[i], W_OK) != 0) {
            return errorf("directory not writable: %s", paths[i] ? paths[i] : "(null)");
        }
    }
    for (int i = 0; i < 3; i++) snprintf(dirs[i], sizeof dirs[i], "%s", paths[i]);
    setupDone = 1;
    return NULL;
}

char *RedirectStderr(const char *path) {
    int fd = path ? open(path, O_WRONLY | O_CREAT | O_APPEND, 0644) : -1;
    if (fd < 0) return errorf("open %s: %s", path ? path : "(null)", strerror(errno));
    if (dup2(fd, 2) < 0) {
        close(fd);
        return errorf("dup2: %s", strerror(errno));
    }
    close(fd);
    dprintf(2, "librainbox: locale=%s base=%s working=%s temp=%s\n", locale,
            setupDone ? dirs[0] : "", setupDone ? dirs[1] : "", setupDone ? dirs[2] : "");
    return NULL;
}

/* Returns the end of the JSON value at p (strings, objects, arrays, literals), or NULL. */
static const char *skipValue(const char *p) {
    int depth = 0;
    while (*p == ' ' || *p == '\n' || *p == '\t' || *p == '\r') p++;
    do {
        if (*p == '\0') return NULL;
        if (*p == '"') {
            for (p++; *p != '"'; p++) {
                if (*p == '\0') return NULL;
                if (*p == '\\' && p[1] != '\0') p++;
            }
        } else if (*p == '{' || *p == '[') {
            depth++;
        } else if (*p == '}' || *p == ']') {
            if (--depth < 0) return NULL;
        } else if (depth == 0) {
            while (*p && strchr(",}] \n\t\r", *p) == NULL) p++;
            return p;
        }
        p++;
    } while (depth > 0);
    return p;
}

static const char *skipSpace(const char *p) {
    while (*p == ' ' || *p == '\n' || *p == '\t' || *p == '\r') p++;
    return p;
}

char *GetTunnelOptions(const char *config, int flags, char **outBytes) {
    const char *p = config ? skipSpace(config) : "";
    if (*p != '{') return errorf("config is not a JSON object");
    p = skipSpace(p + 1);
    while (*p == '"') {
        const char *keyEnd = skipValue(p);
        if (keyEnd == NULL) break;
        int isTun = keyEnd - p == 5 && strncmp(p, "\"tun\"", 5) == 0;
        p = skipSpace(keyEnd);
        if (*p != ':') break;
        const char *value = skipSpace(p + 1);
        const char *valueEnd = skipValue(value);
        if (valueEnd == NULL) break;
        if (isTun && *value == '{') {
            size_t length = valueEnd - value;
            char *options = malloc(length + 1);
            memcpy(options, value, length);
            options[length] = '\0';
            *outBytes = options;
            return NULL;
        }
        p = skipSpace(valueEnd);
        if (*p != ',') break;
        p = skipSpace(p + 1);
    }
    return errorf("config has no tun options");
}

void FreeBytes(void *p) {
    free(p);
}

void FreeString(char *p) {
    free(p);
}

char *LibrainboxGetLastError(void) {
    return lastError[0] ? strdup(lastError) : NULL;
}

long long NewService(const char *config, int tunFd, PlatformInterface *platform) {
    if (config == NULL || platform == NULL || tunFd < 0) {
        snprintf(lastError, sizeof lastError, "new service: %s", tunFd < 0 ? "invalid tun fd" : "missing config");
        return 0;
    }
    for (int i = 0; i < MAX_SERVICES; i++) {
        if (services[i].handle == 0) {
            services[i] = (Service){nextHandle++, strdup(config), tunFd, platform, 0};
            lastError[0] = '\0';
            return services[i].handle;
        }
    }
    snprintf(lastError, sizeof lastError, "new service: too many services");
    return 0;
}

char *ServiceStart(long long handle) {
    Service *service = findService(handle);
    if (service == NULL) return errorf("unknown service %lld", handle);
    logf_(service, "service %lld: starting on tun fd %d", handle, service->tunFd);
    if (service->platform->startInterfaceMonitor) service->platform->startInterfaceMonitor(handle);
    if (service->platform->getInterfaces) {
        char *interfaces = service->platform->getInterfaces();
        logf_(service, "interfaces: %s", interfaces ? interfaces : "none");
        free(interfaces);
    }
    logf_(service, "service %lld: started", handle);
    return NULL;
}

void ServicePause(long long handle) {
    Service *service = findService(handle);
    if (service == NULL) return;
    service->paused = 1;
    logf_(service, "service %lld: paused", handle);
}

void ServiceWake(long long handle) {
    Service *service = findService(handle);
    if (service == NULL) return;
    service->paused = 0;
    logf_(service, "service %lld: woken", handle);
}

char *ServiceClose(long long handle) {
    Service *service = findService(handle);
    if (service == NULL) return errorf("unknown service %lld", handle);
    if (service->platform->stopInterfaceMonitor) service->platform->stopInterfaceMonitor(handle);
    logf_(service, "service %lld: closed", handle);
    free(service->config);
    memset(service, 0, sizeof *service);
    return NULL;
}

void LibrainboxUpdateDefaultInterface(long long handle, const char *name, int index, int metered, int flags) {
    snprintf(defaultInterface, sizeof defaultInterface, "%s", name ? name : "");
    logf_(findService(handle), "default interface: %s index %d metered %d", defaultInterface, index, metered);
}

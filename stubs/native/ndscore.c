/*
 * Stand-in for the Nintendo DS emulation core behind com.selnoto.emu.freends.NLoadJNI
 * (libndscore.so). The DS engine itself is not rebuilt: this plain C stand-in checks and reads
 * ROM files, runs a session of about 60 frames a second that draws two 256x192 test screens from
 * its own state (the top one coloured by the game code with a bar moving with the frame count,
 * the bottom one showing the 12 DS key bits and the touch point), writes and reads .dss save
 * states, reads ROM banner icons and keeps the cheat list of usrcheat.dat. No GL exists on the
 * host, so the GL entry points only keep the texture names and count draws.
 *
 * Input (mwuprklcjao): keys use the DS key bits Up 1, Down 2, Left 4, Right 8, A 16, B 32, X 64,
 * Y 128, L 256, R 512, Start 1024, Select 2048, and bit 31 = touch active; touch is x<<16 | y in
 * 256x192 (no touch: bit 31 of keys clear, touch 0); the auto-fire mask uses the same key bits.
 *
 * Save states: <systemPath>/savestates/<rom name without extension>_<slot>.dss, little-endian:
 *   0 "DSS1", 4 game code, 36 flags (0x01 size present | BIOS bits << 2 | 0x20 play time present),
 *   44 play time in seconds, 52 session flags (low 32 bits), 56 version, 64 payload size,
 *   68 payload: frame count, play time in seconds, top screen, bottom screen (ARGB words).
 *
 * usrcheat.dat (plain UTF-8 text, one item a line, '#' starts a comment line):
 *   [GAMECODE]                               starts the section of the game with that 4-char code
 *   folder|<name>|<note>|<multi 0/1>|<open 0/1>
 *   cheat|<name>|<note>|<on 0/1>|<codes>
 * A cheat belongs to the folder line above it; cheats before any folder line belong to none.
 * multi 1 = several cheats of the folder may be on at once; open = folder shown expanded.
 * <codes> is the cheat's code text, kept as written. Fields hold no '|'. cjxqgepptvvi(true)
 * rewrites the running game's section with the current on/open values.
 */
#include <jni.h>
#include <pthread.h>
#include <sched.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>
#include <zlib.h>

#define W 256
#define H 192
#define PIX (W * H)
#define HDR 68
#define PAYLOAD (8 + 8 * PIX)
#define J(ret, name) JNIEXPORT ret JNICALL Java_com_selnoto_emu_freends_NLoadJNI_##name

typedef struct { char *name, *note; int multi, open; } Folder;
typedef struct { char *name, *note, *codes; int folder, on; } Cheat;

static pthread_mutex_t mtx = PTHREAD_MUTEX_INITIALIZER, save_mtx = PTHREAD_MUTEX_INITIALIZER;
static char sys_path[1024], rom_path[1024], game_code[5], nick[64];
static int running, stop_req, paused, keys, touch, autofire, mic, saving = -1, save_seen;
static int autosave_s, firmware, tex[2];
static long long flags, play_us, autosave_at, draws;
static unsigned frame_no;
static uint32_t top[PIX], bot[PIX], copy_buf[PIX];
static Folder *folders;
static Cheat *cheats;
static int nfolders, ncheats;

static void lock(void) { pthread_mutex_lock(&mtx); }
static void unlock(void) { pthread_mutex_unlock(&mtx); }
/* Body of a getter: returns expr, read under mtx. */
#define LOCKED(expr) { int v; lock(); v = (expr); unlock(); return v; }

static uint32_t le16(const uint8_t *p) { return p[0] | p[1] << 8; }
static uint32_t le32(const uint8_t *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }
static void put32(uint8_t *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

static long long now_us(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000000LL + t.tv_nsec / 1000;
}

static void jstr(JNIEnv *e, jstring s, char *out, size_t n)
{
	const char *u;
	out[0] = 0;
	if (s && (u = (*e)->GetStringUTFChars(e, s, NULL)) != NULL) {
		snprintf(out, n, "%s", u);
		(*e)->ReleaseStringUTFChars(e, s, u);
	}
}

static int ends_with(const char *s, const char *ext)
{
	size_t a = strlen(s), b = strlen(ext);
	return a >= b && strcasecmp(s + a - b, ext) == 0;
}

static long file_len(const char *path)
{
	struct stat st;
	return stat(path, &st) == 0 && S_ISREG(st.st_mode) ? (long)st.st_size : -1;
}

static long read_at(const char *path, long off, void *buf, long n)
{
	FILE *f = fopen(path, "rb");
	long got = -1;
	if (!f)
		return -1;
	if (fseek(f, off, SEEK_SET) == 0)
		got = (long)fread(buf, 1, n, f);
	fclose(f);
	return got;
}

static uint8_t *slurp(const char *path, long *len)
{
	long n = file_len(path);
	uint8_t *b;
	if (n < 0 || !(b = malloc(n ? n : 1)))
		return NULL;
	if (read_at(path, 0, b, n) != n) {
		free(b);
		return NULL;
	}
	*len = n;
	return b;
}

/* Inflates a zip entry's raw deflate data as far as the first `cap` bytes of output. */
static size_t inflate_head(const uint8_t *in, size_t n, uint8_t *out, size_t cap)
{
	z_stream z = { .next_in = (Bytef *)in, .avail_in = n, .next_out = out, .avail_out = cap };
	if (inflateInit2(&z, -15) != Z_OK)
		return 0;
	inflate(&z, Z_SYNC_FLUSH);
	inflateEnd(&z);
	return cap - z.avail_out;
}

/* ---- ROM files ---- */

/* Finds the first .nds entry in a zip's central directory; 1 when found. */
static int zip_find(const char *path, int *method, long *csize, long *usize, long *lho)
{
	uint8_t *tail, *cd, *p;
	long n = file_len(path), t = n < 65557 ? n : 65557, cdsize, cdoff, i;
	int found = 0;
	if (n < 22 || !(tail = malloc(t)))
		return 0;
	if (read_at(path, n - t, tail, t) != t) {
		free(tail);
		return 0;
	}
	for (i = t - 22; i >= 0 && le32(tail + i) != 0x06054b50; i--)
		;
	cdsize = i >= 0 ? (long)le32(tail + i + 12) : -1;
	cdoff = i >= 0 ? (long)le32(tail + i + 16) : -1;
	free(tail);
	if (cdsize <= 0 || cdsize > (16 << 20) || cdoff + cdsize > n || !(cd = malloc(cdsize)))
		return 0;
	if (read_at(path, cdoff, cd, cdsize) == cdsize) {
		for (p = cd; !found && p + 46 <= cd + cdsize && le32(p) == 0x02014b50;
				p += 46 + le16(p + 28) + le16(p + 30) + le16(p + 32)) {
			uint32_t nl = le16(p + 28);
			if (nl >= 4 && p + 46 + nl <= cd + cdsize && strncasecmp((char *)p + 46 + nl - 4, ".nds", 4) == 0) {
				*method = le16(p + 10);
				*csize = le32(p + 20);
				*usize = le32(p + 24);
				*lho = le32(p + 42);
				found = 1;
			}
		}
	}
	free(cd);
	return found;
}

/* 0 = not a ROM; 1 = ROM with its 0x200-byte header in hdr; 2 = ROM whose header is not read. */
static int rom_header(const char *path, uint8_t *hdr)
{
	uint8_t sig[6], loc[30], *in;
	int method, ok = 2;
	long csize, usize, lho, off;
	if (access(path, R_OK) != 0)
		return 0;
	if (ends_with(path, ".nds"))
		return file_len(path) >= 0x200 && (!hdr || read_at(path, 0, hdr, 0x200) == 0x200);
	if (ends_with(path, ".7z"))
		return read_at(path, 0, sig, 6) == 6 && memcmp(sig, "7z\xBC\xAF\x27\x1C", 6) == 0 ? 2 : 0;
	if (!ends_with(path, ".zip") || !zip_find(path, &method, &csize, &usize, &lho))
		return 0;
	if (!hdr || usize < 0x200 || read_at(path, lho, loc, 30) != 30 || le32(loc) != 0x04034b50)
		return 2;
	off = lho + 30 + le16(loc + 26) + le16(loc + 28);
	if (method == 0)
		return read_at(path, off, hdr, 0x200) == 0x200 ? 1 : 2;
	if (method == 8) {
		csize = csize < (1 << 20) ? csize : (1 << 20);
		if ((in = malloc(csize ? csize : 1)) != NULL) {
			long got = read_at(path, off, in, csize);
			if (got > 0 && inflate_head(in, got, hdr, 0x200) == 0x200)
				ok = 1;
			free(in);
		}
	}
	return ok;
}

/* ---- screens ---- */

static void fill(uint32_t *s, int x, int y, int w, int h, uint32_t c)
{
	int i, j;
	for (j = y < 0 ? 0 : y; j < y + h && j < H; j++)
		for (i = x < 0 ? 0 : x; i < x + w && i < W; i++)
			s[j * W + i] = c;
}

/* Draws both screens from the session state; called with mtx held. */
static void render(void)
{
	uint32_t hsh = 2166136261u, eff = keys;
	int i, tx, ty;
	for (i = 0; i < 4 && game_code[i]; i++)
		hsh = (hsh ^ (uint8_t)game_code[i]) * 16777619u;
	if (frame_no & (2u << ((flags >> 32) & 7)))
		eff &= ~(uint32_t)autofire;
	fill(top, 0, 0, W, H, 0xFF000000 | (0x40 + (hsh & 0x7F)) << 16 | (0x40 + (hsh >> 8 & 0x7F)) << 8 | (0x40 + (hsh >> 16 & 0x7F)));
	fill(top, (int)(frame_no * 2 % W), 0, 8, H, 0xFFFFFFFF);
	fill(bot, 0, 0, W, H, 0xFF181820);
	for (i = 0; i < 12; i++)
		fill(bot, 8 + i * 20, 168, 16, 16, eff >> i & 1 ? 0xFFFFD040 : 0xFF383848);
	if (eff & 0x80000000u) {
		tx = touch >> 16 & 0xFFFF;
		ty = touch & 0xFFFF;
		fill(bot, tx - 5, ty - 1, 11, 3, 0xFFFF3030);
		fill(bot, tx - 1, ty - 5, 3, 11, 0xFFFF3030);
	}
}

/* ---- save states ---- */

static int bios_flags(const char *sys)
{
	static const char *names[4] = { "nds_bios_arm7.bin", "freends_bios_arm7.bin", "nds_bios_arm9.bin", "freends_bios_arm9.bin" };
	char p[1200];
	int i, f = 0;
	struct stat st;
	snprintf(p, sizeof p, "%s/system", sys);
	if (!sys[0] || stat(p, &st) != 0)
		return 0;
	for (i = 0; i < 2; i++) {
		snprintf(p, sizeof p, "%s/system/%s", sys, names[2 * i]);
		if (stat(p, &st) == 0)
			continue;
		snprintf(p, sizeof p, "%s/system/%s", sys, names[2 * i + 1]);
		if (stat(p, &st) == 0)
			f |= 1 << i;
	}
	return f;
}

/* <sys>/savestates/<rom name from its last '/', without extension>_<slot>.dss, as Java builds it. */
static void state_path(char *out, size_t n, int slot)
{
	const char *b = strrchr(rom_path, '/'), *dot;
	b = b ? b : rom_path;
	dot = strrchr(b, '.');
	snprintf(out, n, "%s/savestates/%.*s_%d.dss", sys_path, (int)(dot ? dot - b : (long)strlen(b)), b, slot);
}

static uint8_t *read_state(const char *path)
{
	long n;
	uint8_t *b = slurp(path, &n);
	if (b && (n != HDR + PAYLOAD || !(le32(b + 36) & 1) || le32(b + 64) + HDR != (uint32_t)n)) {
		free(b);
		b = NULL;
	}
	return b;
}

static void save_state(int slot)
{
	char path[2400], dir[1100];
	uint8_t *b = NULL;
	FILE *f;
	int i;
	pthread_mutex_lock(&save_mtx);
	lock();
	if (rom_path[0] && (b = calloc(1, HDR + PAYLOAD)) != NULL) {
		saving = slot;
		save_seen = 1;
		state_path(path, sizeof path, slot);
		memcpy(b, "DSS1", 4);
		memcpy(b + 4, game_code, strlen(game_code));
		put32(b + 36, 0x21 | bios_flags(sys_path) << 2);
		put32(b + 44, play_us / 1000000);
		put32(b + 52, (uint32_t)flags);
		put32(b + 56, 0x01000001);
		put32(b + 64, PAYLOAD);
		put32(b + HDR, frame_no);
		put32(b + HDR + 4, play_us / 1000000);
		for (i = 0; i < PIX; i++) {
			put32(b + HDR + 8 + 4 * i, top[i]);
			put32(b + HDR + 8 + 4 * (PIX + i), bot[i]);
		}
		snprintf(dir, sizeof dir, "%s/savestates", sys_path);
		mkdir(dir, 0777);
	}
	unlock();
	if (b && (f = fopen(path, "wb")) != NULL) {
		fwrite(b, 1, HDR + PAYLOAD, f);
		fclose(f);
	}
	free(b);
	lock();
	saving = -1;
	unlock();
	pthread_mutex_unlock(&save_mtx);
}

static void load_state(int slot)
{
	char path[2400];
	uint8_t *b;
	int i;
	pthread_mutex_lock(&save_mtx);
	lock();
	state_path(path, sizeof path, slot);
	if ((b = read_state(path)) != NULL) {
		frame_no = le32(b + HDR);
		play_us = autosave_at = le32(b + HDR + 4) * 1000000LL;
		for (i = 0; i < PIX; i++) {
			top[i] = le32(b + HDR + 8 + 4 * i);
			bot[i] = le32(b + HDR + 8 + 4 * (PIX + i));
		}
		free(b);
	}
	unlock();
	pthread_mutex_unlock(&save_mtx);
}

/* ---- cheats (usrcheat.dat, format at the top of this file); called with mtx held ---- */

static void free_cheats(void)
{
	int i;
	for (i = 0; i < nfolders; i++) {
		free(folders[i].name);
		free(folders[i].note);
	}
	for (i = 0; i < ncheats; i++) {
		free(cheats[i].name);
		free(cheats[i].note);
		free(cheats[i].codes);
	}
	free(folders);
	free(cheats);
	folders = NULL;
	cheats = NULL;
	nfolders = ncheats = 0;
}

static char *field(char **p)
{
	char *s = *p, *e = strchr(s, '|');
	if (e) {
		*e = 0;
		*p = e + 1;
	} else
		*p = s + strlen(s);
	return s;
}

static int is_section(const char *line)
{
	return game_code[0] && line[0] == '[' && strncmp(line + 1, game_code, 4) == 0 && line[5] == ']';
}

static void load_cheats(void)
{
	char path[1200], *line = NULL, *p, *kind;
	size_t cap = 0;
	int in = 0;
	FILE *f;
	free_cheats();
	snprintf(path, sizeof path, "%s/usrcheat.dat", sys_path);
	if (!(f = fopen(path, "r")))
		return;
	while (getline(&line, &cap, f) >= 0) {
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == '[') {
			in = is_section(line);
			continue;
		}
		p = line;
		kind = field(&p);
		if (in && strcmp(kind, "folder") == 0) {
			Folder *d;
			folders = realloc(folders, (nfolders + 1) * sizeof *folders);
			d = &folders[nfolders++];
			d->name = strdup(field(&p));
			d->note = strdup(field(&p));
			d->multi = atoi(field(&p)) != 0;
			d->open = atoi(field(&p)) != 0;
		} else if (in && strcmp(kind, "cheat") == 0) {
			Cheat *c;
			cheats = realloc(cheats, (ncheats + 1) * sizeof *cheats);
			c = &cheats[ncheats++];
			c->folder = nfolders - 1;
			c->name = strdup(field(&p));
			c->note = strdup(field(&p));
			c->on = atoi(field(&p)) != 0;
			c->codes = strdup(p);
		}
	}
	free(line);
	fclose(f);
}

static void write_section(FILE *out)
{
	int g, i;
	fprintf(out, "[%s]\n", game_code);
	for (g = -1; g < nfolders; g++) {
		if (g >= 0)
			fprintf(out, "folder|%s|%s|%d|%d\n", folders[g].name, folders[g].note, folders[g].multi, folders[g].open);
		for (i = 0; i < ncheats; i++)
			if (cheats[i].folder == g)
				fprintf(out, "cheat|%s|%s|%d|%s\n", cheats[i].name, cheats[i].note, cheats[i].on, cheats[i].codes);
	}
}

static void write_cheats(void)
{
	char path[1200], tmp[1300], *line = NULL;
	size_t cap = 0;
	int skip = 0, done = 0, ok;
	FILE *in, *out;
	if (!nfolders && !ncheats)
		return;
	snprintf(path, sizeof path, "%s/usrcheat.dat", sys_path);
	snprintf(tmp, sizeof tmp, "%s.tmp", path);
	if (!(out = fopen(tmp, "w")))
		return;
	if ((in = fopen(path, "r")) != NULL) {
		while (getline(&line, &cap, in) >= 0) {
			line[strcspn(line, "\r\n")] = 0;
			if (line[0] == '[' && (skip = is_section(line)) && !done) {
				write_section(out);
				done = 1;
			}
			if (!skip)
				fprintf(out, "%s\n", line);
		}
		free(line);
		fclose(in);
	}
	if (!done)
		write_section(out);
	ok = fclose(out) == 0;
	if (!ok || rename(tmp, path) != 0)
		unlink(tmp);
}

static jbyteArray bytes(JNIEnv *e, const char *s)
{
	jsize n = (jsize)strlen(s);
	jbyteArray a = (*e)->NewByteArray(e, n);
	if (a)
		(*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *)s);
	return a;
}

/* ---- session ---- */

/* Loads the ROM header of a new game into the session; 0 when the file is no ROM. */
static int start_game(const char *sys, const char *rom, long long fl)
{
	uint8_t hdr[0x200];
	int kind = rom_header(rom, hdr), i;
	if (!kind)
		return 0;
	lock();
	snprintf(sys_path, sizeof sys_path, "%s", sys);
	snprintf(rom_path, sizeof rom_path, "%s", rom);
	memset(game_code, 0, sizeof game_code);
	for (i = 0; kind == 1 && i < 4 && hdr[12 + i] >= 0x20 && hdr[12 + i] < 0x7F; i++)
		game_code[i] = hdr[12 + i];
	flags = fl;
	frame_no = 0;
	play_us = autosave_at = 0;
	render();
	load_cheats();
	unlock();
	return 1;
}

J(jboolean, xzxgcfhey)(JNIEnv *e, jclass c, jstring path)
{
	char p[1024];
	jstr(e, path, p, sizeof p);
	return rom_header(p, NULL) != 0;
}

J(jlong, glcfbbxxej)(JNIEnv *e, jclass c, jstring path)
{
	char p[1024];
	int method;
	long csize, usize, lho;
	jstr(e, path, p, sizeof p);
	if (ends_with(p, ".zip"))
		return zip_find(p, &method, &csize, &usize, &lho) ? usize : -1;
	return rom_header(p, NULL) ? file_len(p) : -1;
}

J(void, irhwxjiyj)(JNIEnv *e, jclass c, jstring sys, jstring rom, jint slot, jlong fl, jint zero,
		jboolean useCache, jlong clockMs)
{
	char s[1024], r[1024];
	long long next, last;
	jstr(e, sys, s, sizeof s);
	jstr(e, rom, r, sizeof r);
	if (start_game(s, r, fl)) {
		if (slot >= 0)
			load_state(slot);
		lock();
		running = 1;
		unlock();
		next = last = now_us();
		for (;;) {
			long long t = now_us();
			int due = 0, ff, p;
			lock();
			if (stop_req) {
				unlock();
				break;
			}
			if (!paused) {
				frame_no++;
				play_us += t - last;
				render();
				if (autosave_s > 0 && play_us - autosave_at >= autosave_s * 1000000LL) {
					autosave_at = play_us;
					due = 1;
				}
			}
			last = t;
			ff = (flags >> 29) & 1;
			p = paused;
			unlock();
			if (due)
				save_state(9);
			t = now_us();
			next = p || ff ? t : next + 16667;
			if (p)
				usleep(10000);
			else if (ff)
				sched_yield();
			else if (next > t)
				usleep((useconds_t)(next - t));
			else
				next = t;
		}
	}
	lock();
	running = 0;
	stop_req = 0;
	unlock();
}

J(void, ilwndqxqug)(JNIEnv *e, jclass c) { lock(); stop_req = 1; unlock(); }

J(void, fxwquoakxgwjs)(JNIEnv *e, jclass c)
{
	lock();
	stop_req = 0; /* the game's thread has ended; a stop it never saw is not the next game's */
	free_cheats();
	rom_path[0] = 0;
	memset(game_code, 0, sizeof game_code);
	unlock();
}

J(void, bvqxhmdtijn)(JNIEnv *e, jclass c, jint p) { lock(); paused = p != 0; unlock(); }

J(jint, mwuprklcjao)(JNIEnv *e, jclass c, jint k, jint t, jint af)
{
	int st;
	lock();
	keys = k;
	touch = t;
	autofire = af;
	st = running ? 0 : 10;
	if (saving >= 0 || save_seen)
		st |= 1 << 30;
	if (saving < 0)
		save_seen = 0;
	unlock();
	return st;
}

J(void, lplsvkcsgiaf)(JNIEnv *e, jclass c, jint a, jint b) { lock(); tex[0] = a; tex[1] = b; unlock(); }
J(void, zkzlohibukb)(JNIEnv *e, jclass c, jint a, jint b, jboolean flipped) { lock(); draws++; unlock(); }
J(void, brlfqejzpcwkws)(JNIEnv *e, jclass c, jint t, jint screen) { lock(); draws++; unlock(); }

static void copy_out(JNIEnv *e, jintArray a, const uint32_t *src)
{
	jsize n = a ? (*e)->GetArrayLength(e, a) : 0, i;
	n = n < PIX ? n : PIX;
	for (i = 0; i < n; i++)
		copy_buf[i] = src[i] | 0xFF000000u;
	if (n)
		(*e)->SetIntArrayRegion(e, a, 0, n, (const jint *)copy_buf);
}

J(void, ghazaxrdnemilgve)(JNIEnv *e, jclass c, jintArray t, jintArray b)
{
	lock();
	copy_out(e, t, top);
	copy_out(e, b, bot);
	unlock();
}

J(void, qadvctsmmwh)(JNIEnv *e, jclass c, jlong fl) { lock(); flags = fl; unlock(); }
J(void, qaapmmtthsduqihwl)(JNIEnv *e, jclass c, jboolean on) { lock(); mic = on; unlock(); }

static void reset_game(void)
{
	lock();
	frame_no = 0;
	render();
	unlock();
}

J(void, zsaeyymnxwjzqu)(JNIEnv *e, jclass c, jboolean reset) { if (reset) reset_game(); }
J(void, kpmihwx)(JNIEnv *e, jclass c) { reset_game(); }
J(void, mjyyfodtn)(JNIEnv *e, jclass c, jint slot) { save_state(slot); }
J(void, jmbezgpru)(JNIEnv *e, jclass c, jint slot) { load_state(slot); }

J(jint, xpfupxapwnacq)(JNIEnv *e, jclass c) LOCKED(saving)
J(jboolean, gengfihm)(JNIEnv *e, jclass c) LOCKED(saving >= 0)

J(void, nlgxmazhnfowfsgojny)(JNIEnv *e, jclass c, jint seconds)
{
	lock();
	autosave_s = seconds;
	autosave_at = play_us;
	unlock();
}

J(void, pwccdgglyssbxpxjvgq)(JNIEnv *e, jclass c, jstring n, jint packed)
{
	char s[64];
	jstr(e, n, s, sizeof s);
	lock();
	memcpy(nick, s, sizeof nick);
	firmware = packed;
	unlock();
}

J(jboolean, drqviumzid)(JNIEnv *e, jclass c, jstring rom, jint slot, jboolean useCache, jlong clockMs)
{
	char r[1024], s[1024];
	long long fl;
	int run;
	jstr(e, rom, r, sizeof r);
	lock();
	run = running;
	memcpy(s, sys_path, sizeof s);
	fl = flags;
	unlock();
	if (!run || !start_game(s, r, fl))
		return JNI_FALSE;
	if (slot >= 0)
		load_state(slot);
	return JNI_TRUE;
}

J(void, xfldmuylxzmmexdnxrvt)(JNIEnv *e, jclass c, jstring path, jintArray t, jintArray b)
{
	char p[1024];
	uint8_t *s;
	uint32_t *px;
	int i;
	jstr(e, path, p, sizeof p);
	if (!(s = read_state(p)))
		return;
	if ((px = malloc(2 * PIX * sizeof *px)) != NULL) {
		for (i = 0; i < 2 * PIX; i++)
			px[i] = le32(s + HDR + 8 + 4 * i);
		lock();
		copy_out(e, t, px);
		copy_out(e, b, px + PIX);
		unlock();
		free(px);
	}
	free(s);
}

J(jboolean, rmswtnozwduamu)(JNIEnv *e, jclass c, jstring path, jintArray pal, jbyteArray idx, jbyteArray title)
{
	char p[1024];
	uint8_t hdr[0x200], bn[0x440];
	jint colours[16];
	jbyte px[1024];
	long off;
	int i;
	jstr(e, path, p, sizeof p);
	if (!ends_with(p, ".nds") || rom_header(p, hdr) != 1 || (off = le32(hdr + 0x68)) == 0
			|| read_at(p, off, bn, sizeof bn) != (long)sizeof bn)
		return JNI_FALSE;
	for (i = 0; i < 16; i++) {
		uint32_t v = le16(bn + 0x220 + 2 * i), r = v & 31, g = v >> 5 & 31, b = v >> 10 & 31;
		colours[i] = (jint)((i ? 0xFF000000u : 0) | (r << 3 | r >> 2) << 16 | (g << 3 | g >> 2) << 8 | (b << 3 | b >> 2));
	}
	for (i = 0; i < 512; i++) {
		int tile = i / 32, row = i % 32 / 4, x = (tile % 4) * 8 + (i % 4) * 2, y = (tile / 4) * 8 + row;
		px[y * 32 + x] = bn[0x20 + i] & 15;
		px[y * 32 + x + 1] = bn[0x20 + i] >> 4;
	}
	(*e)->SetIntArrayRegion(e, pal, 0, 16, colours);
	(*e)->SetByteArrayRegion(e, idx, 0, 1024, px);
	(*e)->SetByteArrayRegion(e, title, 0, 256, (const jbyte *)bn + 0x340);
	return JNI_TRUE;
}

J(jstring, erzinonjbupum)(JNIEnv *e, jclass c)
{
	char s[512];
	lock();
	snprintf(s, sizeof s, "DS core stand-in 1.0 (no DS emulation)\nGame: %s\nFrames: %u\nDraws: %lld (textures %d, %d)"
			"\nFirmware: %s, language %d, colour %d, birthday %d/%d\nMic noise: %s",
			game_code[0] ? game_code : "none", frame_no, draws, tex[0], tex[1], nick, firmware & 0xFF,
			firmware >> 8 & 0xFF, firmware >> 16 & 0xFF, firmware >> 24 & 0xFF, mic ? "on" : "off");
	unlock();
	return (*e)->NewStringUTF(e, s);
}

J(jstring, fssupioqfunbvann)(JNIEnv *e, jclass c, jint kind) { return (*e)->NewStringUTF(e, "1.0 (core stand-in)"); }

/* ---- cheat getters and setters ---- */

J(jint, sxwgvvhptqlechlgper)(JNIEnv *e, jclass c) LOCKED(nfolders)
J(jint, etazgniqrbizx)(JNIEnv *e, jclass c) LOCKED(ncheats)
J(jboolean, tlmpkdphxzrywbefrgstab)(JNIEnv *e, jclass c, jint i) LOCKED(i >= 0 && i < nfolders && folders[i].open)
J(jboolean, xkyamuwfrokrewlwppaezbjbw)(JNIEnv *e, jclass c, jint i) LOCKED(i >= 0 && i < nfolders && folders[i].multi)
J(jboolean, bggoodpqstngdnu)(JNIEnv *e, jclass c, jint i) LOCKED(i >= 0 && i < ncheats && cheats[i].on)
J(jint, ruarrhfpomkdzzbp)(JNIEnv *e, jclass c, jint i) LOCKED(i >= 0 && i < ncheats ? cheats[i].folder : -1)

static jbyteArray text(JNIEnv *e, int i, int folder, int note)
{
	jbyteArray a;
	lock();
	if (folder)
		a = bytes(e, i < 0 || i >= nfolders ? "" : note ? folders[i].note : folders[i].name);
	else
		a = bytes(e, i < 0 || i >= ncheats ? "" : note ? cheats[i].note : cheats[i].name);
	unlock();
	return a;
}

J(jbyteArray, tvuznhxtenumkgqxue)(JNIEnv *e, jclass c, jint i) { return text(e, i, 1, 0); }
J(jbyteArray, nrlswhzjjywrqilxiy)(JNIEnv *e, jclass c, jint i) { return text(e, i, 1, 1); }
J(jbyteArray, zexidbwvipyu)(JNIEnv *e, jclass c, jint i) { return text(e, i, 0, 0); }
J(jbyteArray, txqctqvuedge)(JNIEnv *e, jclass c, jint i) { return text(e, i, 0, 1); }

J(void, dbwwzebiluayiup)(JNIEnv *e, jclass c, jint i, jboolean on)
{
	lock();
	if (i >= 0 && i < ncheats)
		cheats[i].on = on != 0;
	unlock();
}

J(void, rmbihaycvgzooedwcyvdef)(JNIEnv *e, jclass c, jint i, jboolean open)
{
	lock();
	if (i >= 0 && i < nfolders)
		folders[i].open = open != 0;
	unlock();
}

J(void, cjxqgepptvvi)(JNIEnv *e, jclass c, jboolean changed)
{
	lock();
	if (changed)
		write_cheats();
	unlock();
}

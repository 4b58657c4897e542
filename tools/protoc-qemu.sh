#!/usr/bin/env bash
# protoc 2.6.1 is served only for x86-64: on aarch64 run it under qemu-user with Debian's x86-64 libc.
exe=$(dirname "$0")/../target/protoc/protoc.exe
chmod +x "$exe"
exec qemu-x86_64-static -L /usr/x86_64-linux-gnu -E LD_LIBRARY_PATH=/usr/x86_64-linux-gnu/lib "$exe" "$@"

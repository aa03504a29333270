#!/usr/bin/perl
# Rewrites copies of aapt2-style resource XML so that Debian's aapt (aapt 1) compiles them.
# Usage: aapt1-compat.pl FRAMEWORK_ATTRS_FILE RES_DIR...   (files are changed in place)
#  - <id name="x"/>                       -> <item type="id" name="x"/>
#  - <attr name="android:x" format=".."/> -> format dropped (framework attrs have one already)
#  - android:x attrs the framework lacks  -> local attr android_x (the styleable index keeps its name),
#                                            and dropped where used in styles or XML files
#  - <dimen>30%</dimen>                   -> <item type="dimen" format="fraction">
#  - <macro name="m">v</macro>            -> @macro/m inlined, the macro deleted
#  - "@id/x" outside values               -> "@+id/x" (aapt 1 has no forward references)
use strict;
use warnings;
use File::Find;

my ($attrs_file, @dirs) = @ARGV;
my %fw;
open my $fh, '<', $attrs_file or die "$attrs_file: $!";
while (<$fh>) { chomp; $fw{$_} = 1 if length }
close $fh;

my @files;
find(sub { push @files, $File::Find::name if /\.xml$/i && -f $_ }, @dirs);

sub slurp { my $f = shift; local $/; open my $h, '<', $f or die "$f: $!"; my $c = <$h>; close $h; $c }
sub spew { my ($f, $c) = @_; open my $h, '>', $f or die "$f: $!"; print $h $c; close $h }

my %macro;
for my $f (@files) {
    next unless $f =~ m{/values[^/]*/[^/]+$};
    my $c = slurp($f);
    while ($c =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}sg) { $macro{$1} = $2 }
}
for (1 .. 5) {
    for my $k (keys %macro) { $macro{$k} =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge }
}

for my $f (@files) {
    my $c = slurp($f);
    my $o = $c;
    $c =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge;
    if ($f =~ m{/values[^/]*/[^/]+$}) {
        $c =~ s{<macro\s+name="[^"]+"\s*>.*?</macro>\s*}{}sg;
        $c =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        $c =~ s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        $c =~ s{<attr\b([^>]*?)/>}{fix_attr($1)}ge;
        $c =~ s{<item\s+name="android:(\w+)"[^>]*>.*?</item>\s*}{$fw{$1} ? $& : ''}sge;
        $c =~ s{<dimen\s+name="([^"]+)"\s*>\s*(-?[\d.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    } else {
        $c =~ s{"\@id/}{"\@+id/}g;
        $c =~ s{\s+android:(\w+)="[^"]*"}{$fw{$1} ? $& : ''}ge;
    }
    spew($f, $c) if $c ne $o;
}

sub fix_attr {
    my $a = shift;
    return "<attr$a/>" unless $a =~ /name="android:(\w+)"/;
    my $n = $1;
    if ($fw{$n}) {
        $a =~ s{\s+format="[^"]*"}{};
        return "<attr$a/>";
    }
    $a =~ s{\s+format="[^"]*"}{};
    $a =~ s{name="android:$n"}{name="android_$n"};
    return "<attr$a format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>";
}

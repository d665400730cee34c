#!/usr/bin/env bash
# Runs the portlet application in an Apache Pluto 2.0.3 portal on Tomcat 7.0.109,
# assembled from Maven Central under target/portal, at http://127.0.0.1:8080/pluto/portal
# (login pluto/pluto).   ./portal.sh        builds, (re)deploys and (re)starts it
#                        ./portal.sh stop   stops it
set -e
cd "$(dirname "$0")"
base=$PWD/target/portal
tomcat=$base/apache-tomcat-7.0.109
export CATALINA_PID=$base/tomcat.pid

if [ -f "$CATALINA_PID" ]; then
    "$tomcat/bin/catalina.sh" stop 10 -force >/dev/null 2>&1 || true
    rm -f "$CATALINA_PID"
fi
[ "$1" = stop ] && exit 0

mvn -B -q package -DskipTests

fetch() {
    mvn -B -q dependency:copy -Dartifact="$1" -DoutputDirectory="$2"
}

if [ ! -d "$tomcat" ]; then
    fetch org.apache.tomcat:tomcat:7.0.109:tar.gz "$base"
    tar -xzf "$base/tomcat-7.0.109.tar.gz" -C "$base"
    rm -rf "$tomcat"/webapps/* "$tomcat/lib/ecj-4.4.2.jar"
    for a in org.apache.portals.pluto:pluto-container-api:2.0.3 \
             org.apache.portals.pluto:pluto-container-driver-api:2.0.3 \
             org.apache.portals.pluto:pluto-taglib:2.0.3 \
             org.apache.portals:portlet-api_2.0_spec:1.0 \
             javax.ccpp:ccpp:1.0 org.eclipse.jdt:ecj:3.27.0; do
        fetch $a "$tomcat/lib"
    done
    sed -i 's/<Connector port="8080"/& address="127.0.0.1"/' "$tomcat/conf/server.xml"
    sed -i 's#</tomcat-users>#<role rolename="pluto"/><user username="pluto" password="pluto" roles="pluto"/>&#' \
        "$tomcat/conf/tomcat-users.xml"

    # The portal, deployed by descriptor so that it is up before the portlet application.
    fetch org.apache.portals.pluto:pluto-portal:2.0.3:war "$base"
    (mkdir -p "$base/pluto-portal" && cd "$base/pluto-portal" && jar xf ../pluto-portal-2.0.3.war)
    mkdir -p "$tomcat/conf/Catalina/localhost"
    echo "<Context docBase=\"$base/pluto-portal\" crossContext=\"true\"/>" > "$tomcat/conf/Catalina/localhost/pluto.xml"

    # The default page holds both portlets.
    perl -0pi -e 's#<render-config.*</render-config>#<render-config default="Messaging">
    <page name="Messaging" uri="/WEB-INF/themes/pluto-default-theme.jsp">
      <portlet context="/messaging" name="WiredListingPortlet"/>
      <portlet context="/messaging" name="Portlet2"/>
    </page>
    <page name="Pluto Admin" uri="/WEB-INF/themes/pluto-default-theme.jsp">
      <portlet context="/pluto" name="PlutoPageAdmin"/>
    </page>
  </render-config>#s' "$base/pluto-portal/WEB-INF/pluto-portal-driver-config.xml"
fi

rm -rf "$tomcat"/webapps/messaging*
cp target/portlet-messaging-1.0-SNAPSHOT.war "$tomcat/webapps/messaging.war"
"$tomcat/bin/startup.sh"

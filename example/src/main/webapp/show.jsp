<%@ page contentType="text/plain; charset=UTF-8" session="false" %>
name=${name}
age=${age}
ids=${ids}
day=${day}
ip=${ip}
